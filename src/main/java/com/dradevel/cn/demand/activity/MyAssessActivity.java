/*
 * Lists the signed-in user's evaluations from the server and opens DemandInfoActivity for a tapped
 * one. initTitle sets up the title bar, initView finds the list, and initData binds the adapter to
 * the empty datas list before loadData sends the request. The reply is handled in handleReuslt,
 * which fills datas in place or shows the no-data text.
 */
package com.dradevel.cn.demand.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dradevel.cn.DataState;
import com.dradevel.cn.R;
import com.dradevel.cn.activity.BaseNewActivity;
import com.dradevel.cn.adapter.MyAssessAdapter;
import com.dradevel.cn.entity.MyAsses;
import com.dradevel.cn.utils.CollectionUtils;
import com.dradevel.cn.utils.ParserUtils;
import com.dradevel.cn.utils.RemoteLoginUtil;
import com.dradevel.cn.utils.UrlFactory;
import com.dradevel.cn.utils.UserUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAssessActivity extends BaseNewActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private View backImg;
	private TextView titleText;
	private ListView lv_assess;
	private TextView tv_data_no;
	private MyAssessAdapter adapter;
	private TextView rightText;
	/**
	 * Handed to the adapter in initData and only cleared and refilled afterwards, never
	 * reassigned, so the field stays the object the adapter was given.
	 */
	private List<MyAsses> datas = new ArrayList<MyAsses>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wine_assess);
		initTitle();
		initView();
		initData();
		setListener();
	}

	private void initView() {
		lv_assess = (ListView) findViewById(R.id.lv_assess);
		tv_data_no = (TextView) findViewById(R.id.tv_data_no);
	}

	private void initTitle() {
		backImg = findViewById(R.id.activity_base_back_id);
		titleText = (TextView) findViewById(R.id.activity_base_title_id);
		rightText = ((TextView) findViewById(R.id.activity_base_right_id));
		titleText.setText("我的评价");
		rightText.setText("");
		backImg.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(MyAssessActivity.this,
				DemandInfoActivity.class);
		// The tapped row's position indexes datas directly, and that item's user_id is passed
		// under the "oid" extra.
		intent.putExtra("oid", datas.get(position).getUser_id());
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_base_back_id:
			finish();
			break;
		}
	}

	private void initData() {
		adapter = new MyAssessAdapter(MyAssessActivity.this, datas);
		lv_assess.setAdapter(adapter);
		loadData(DataState.DATA_INTI);
	}

	private void setListener() {
		findViewById(R.id.activity_base_back_id).setOnClickListener(this);
		lv_assess.setOnItemClickListener(this);
	}

	private void loadData(final DataState state) {
		final UserUtils utils = new UserUtils(this);
		// Without a login nothing is requested; a toast is shown and the list stays empty.
		if (!utils.checkLogin()) {
			showToast("请先登录");
		} else {
			AsyncHttpClient client = new AsyncHttpClient();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", utils.getId());
			map.put("key", utils.getKey());
			map.put("maxid", "0");
			// User id, key and a fixed maxid of "0" are formatted into the MY_COMMENT URL; the
			// response body is later decoded with the platform default charset.
			String url = UrlFactory.formatUrl(UrlFactory.MY_COMMENT, map);
			client.get(url, new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					handleReuslt(new String(responseBody), state);
					
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
					
				}
			});
		}
	}

	public void handleReuslt(String result, DataState state) {
		int code = ParserUtils.getCode(result);
		// Code 99 starts the remote-login flow; only a reply that ParserUtils marks as OK is
		// parsed.
		if (code == 99) {
			RemoteLoginUtil remote = new RemoteLoginUtil();
			remote.remoteLoginToDo(this);
		} else if (ParserUtils.isOK(result)) {
			// 解析数据
			try {
				JSONObject json = new JSONObject(result);
				// A missing or non-array "data" throws JSONException, which is printed and leaves
				// the current list as it is.
				JSONArray array = json.getJSONArray("data");
				List<MyAsses> loaded = JSON.parseArray(array.toString(),
						MyAsses.class);
				// A non-empty list replaces all rows and refreshes the adapter; an empty one keeps
				// the rows and shows the no-data text.
				if (!CollectionUtils.isEmpty(loaded)) {
					datas.clear();
					datas.addAll(loaded);
					adapter.notifyDataSetChanged();
				} else {
					tv_data_no.setVisibility(View.VISIBLE);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
