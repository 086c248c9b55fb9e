/*
 * Lists the current user's products, fetched from the server, so that one can be picked for the
 * offer, and shows the price stored earlier in DealOfferUtils. onCreate binds the views, attaches
 * an adapter over the datas list and starts an asynchronous GET. The response fills datas in place
 * and refreshes the adapter. On confirm, the first checked item is handed to ConfirmOfferDialog
 * and this dialog closes.
 */
package com.dradevel.cn.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dradevel.cn.R;
import com.dradevel.cn.adapter.DealOfferListAdapter;
import com.dradevel.cn.entity.OfferList;
import com.dradevel.cn.utils.CollectionUtils;
import com.dradevel.cn.utils.DealOfferUtils;
import com.dradevel.cn.utils.ParserUtils;
import com.dradevel.cn.utils.RemoteLoginUtil;
import com.dradevel.cn.utils.UrlFactory;
import com.dradevel.cn.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfferListDialog extends Dialog implements View.OnClickListener{
	
	private Context context;

	private TextView tv_price;
	
	private Button btn_true;
	
	private ListView lv_wine;
	
	/**
	 * The adapter holds this same list. It is only cleared and refilled, never reassigned, so
	 * notifyDataSetChanged shows the new rows.
	 */
	private List<OfferList> datas=new ArrayList<OfferList>();
	
	private DealOfferListAdapter adapter;

	public OfferListDialog(Context context) {
		super(context,R.style.customDailog);
		this.context = context;
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_demand_list);
		initParam();
		intView();
		// initData runs after intView because it uses tv_price and lv_wine. It creates the adapter
		// before loadData, so the response callback always has an adapter to notify.
		initData();
		setListener();
	}
	
	
	
	private void initData() {
		tv_price.setText(DealOfferUtils.wine_price);
		adapter=new DealOfferListAdapter(context, datas);
		lv_wine.setAdapter(adapter);
		
		loadData();
	}
	
	@SuppressLint("InlinedApi")
	private void initParam() {
		this.setCancelable(true);
		Window dialogWindow = this.getWindow();
		dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
		// Only the width is set; the height keeps whatever the window attributes already held.
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = (int) context.getResources()
				.getDimension(R.dimen.space_522);
		dialogWindow.setAttributes(lp);
	}
	
	private void setListener() {
		btn_true.setOnClickListener(this);
		findViewById(R.id.iv_exit).setOnClickListener(this);
	}
	
	private void intView() {
		tv_price = (TextView) findViewById(R.id.tv_price);
		btn_true = (Button) findViewById(R.id.btn_true);
		lv_wine = (ListView) findViewById(R.id.lv_wine);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_true:
				nextStep();
				break;
				
			case R.id.iv_exit:
				dismiss();
				break;

			default:
				break;
		}
	}
	
	// 弹出确认列表
	private void nextStep() {
		// Nothing is selected when the list is still empty (not yet loaded, or the request failed)
		// or when no row is checked.
		OfferList data=getWineInfo();
		if (data==null) {
			Toast.makeText(context, "请选择要发布的产品", Toast.LENGTH_SHORT).show();
			return;
		}
		dismiss();
		ConfirmOfferDialog dialog=new ConfirmOfferDialog(context,data);
		dialog.show();
	}
	
	// 获取产品数据列表
	private void loadData(){
		AsyncHttpClient client=new AsyncHttpClient();
		UserUtils utils=new UserUtils(context);
		String id=utils.getId();
		String key=utils.getKey();
		// The user id and key from UserUtils are appended as query parameters exactly as stored.
		String url = UrlFactory.DETAIL_WINE_SELECT + "?id=" + id + "&key=" + key;
		client.get(url, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// new String(byte[]) decodes the body with the platform default charset before
				// parsing.
				handleReuslt(new String(responseBody));
			}
			
			// Failures are ignored, so the list stays as it was, which on the first load means
			// empty.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				
			}
		});
	}
	
	public void handleReuslt(String json){
		// Code 99 hands control to RemoteLoginUtil. The cast requires this dialog's context to be
		// an Activity.
		if (ParserUtils.getCode(json) == 99) {
			RemoteLoginUtil util = new RemoteLoginUtil();
			util.remoteLoginToDo((Activity)context);
		} else if (ParserUtils.isOK(json)) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				JSONArray jsonData = jsonObject.getJSONArray("data");
				// fastjson maps each element of the "data" array to an OfferList.
				List<OfferList> beans = JSON.parseArray(jsonData.toString(), OfferList.class);
				// An empty or null result leaves the previous rows in place instead of clearing
				// them.
				if (!CollectionUtils.isEmpty(beans)) {
					datas.clear();
					datas.addAll(beans);
					adapter.notifyDataSetChanged();
				}
				
			} catch (JSONException e) {
				// A body without a "data" array only logs the stack trace; the list is unchanged.
				e.printStackTrace();
			}
			
		}
	}
	
	
	/**
	 * Returns the first item whose checkState is true. For example, if rows 2 and 3 are both
	 * checked, row 2 is returned. It returns null when datas is empty or nothing is checked.
	 */
	private OfferList getWineInfo(){
		OfferList checked=null;
		if (!CollectionUtils.isEmpty(datas)) {
			for (OfferList item : datas) {
				if (item.isCheckState()) {
					checked=item;
					break;
				}
			}
			return checked;
		}else {
			return null;
		}
	}
	
}
