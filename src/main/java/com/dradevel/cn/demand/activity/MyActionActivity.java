/*
 * Lists the signed-in user's events fetched from the server and opens an event's details when a
 * row is tapped. initData attaches the adapter to the empty datas list first and then starts
 * loadData, whose asynchronous response goes to handleReuslt. That method either triggers a remote
 * login, or fills datas in place and refreshes the adapter, or shows the no-data view.
 */
package com.dradevel.cn.demand.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import com.dradevel.cn.adapter.MyActionAdapter;
import com.dradevel.cn.entity.MyAction;
import com.dradevel.cn.utils.CollectionUtils;
import com.dradevel.cn.utils.ParserUtils;
import com.dradevel.cn.utils.RemoteLoginUtil;
import com.dradevel.cn.utils.UrlFactory;
import com.dradevel.cn.utils.UserUtils;
import com.dradevel.cn.wine.activity.EventDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyActionActivity extends BaseNewActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private ListView lv_action;
	/**
	 * Handed to the adapter in initData; handleReuslt changes its contents rather than reassigning
	 * it, so the field keeps the object the adapter was given.
	 */
	private List<MyAction> datas = new ArrayList<MyAction>();
	private MyActionAdapter adapter;
	private TextView tv_data_no;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wine_action);
		initalTitle();
		initalUiData();
		initView();
		initData();
		setListener();
	}

	private void initView() {
		lv_action = (ListView) findViewById(R.id.lv_action);
		tv_data_no = (TextView) findViewById(R.id.tv_data_no);
	}

	private void setListener() {
		lv_action.setOnItemClickListener(this);
	}

	private void initData() {
		adapter = new MyActionAdapter(MyActionActivity.this, datas);
		lv_action.setAdapter(adapter);
		loadData(DataState.DATA_INTI);
	}

	View backImg;
	TextView titleText, rightText;

	private void initalTitle() {
		backImg = super.findViewById(R.id.activity_base_back_id);
		titleText = (TextView) super.findViewById(R.id.activity_base_title_id);
		rightText = (TextView) super.findViewById(R.id.activity_base_right_id);
		backImg.setOnClickListener(this);
	}

	private void initalUiData() {
		titleText.setText("我的活动");
		rightText.setText("");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_base_back_id:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(MyActionActivity.this,
				EventDetailActivity.class);
		// ListView positions count header rows, so the header count is subtracted to index datas;
		// with one header, position 1 is the first event.
		intent.putExtra("aid", datas.get(position - lv_action.getHeaderViewsCount())
				.getActivity().getActivity_id());
		startActivity(intent);

	}

	private void loadData(final DataState state) {
		final UserUtils utils = new UserUtils(this);
		// Without a login no request is sent; the list stays empty and only a toast is shown.
		if (!utils.checkLogin()) {
			showToast("请先登录");
		} else {
			AsyncHttpClient client = new AsyncHttpClient();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", utils.getId());
			map.put("key", utils.getKey());
			// maxid "0" is sent on every call; together with the user id and key it is placed into
			// the MY_ACTION URL by UrlFactory.formatUrl.
			map.put("maxid", "0");
			String url = UrlFactory.formatUrl(UrlFactory.MY_ACTION, map);
			Log.i("msg", url);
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
		// Code 99 hands control to RemoteLoginUtil and nothing is parsed; otherwise the body is
		// parsed only when ParserUtils reports success.
		if (code == 99) {
			RemoteLoginUtil remote = new RemoteLoginUtil();
			remote.remoteLoginToDo(this);
		} else if (ParserUtils.isOK(result)) {
			// 解析数据
			try {
				JSONObject json = new JSONObject(result);
				// The "data" array is re-serialised and parsed into MyAction objects with
				// fastjson; a missing or non-array "data" raises JSONException, which is printed
				// and leaves the list unchanged.
				JSONArray array = json.getJSONArray("data");
				List<MyAction> loaded = JSON.parseArray(array.toString(),
						MyAction.class);
				// A non-empty result replaces the whole list; an empty one leaves the current rows
				// and reveals the no-data text.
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
