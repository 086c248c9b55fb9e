/*
 * Shows a pullable list of wines fetched from the server, optionally filtered by a typed name, and
 * opens a wine's detail screen when one is tapped. Every load goes through loadData, which builds
 * the request parameters and page number; the asynchronous response goes to handleReuslt, which
 * replaces or extends datas according to the DataState and then refreshes the adapter. The fields
 * page and query carry state between loads: a reset or a search sets page to 1 and records the
 * name, and pulling up reuses that name with the next page. initView must run before initData and
 * setListener, since both use the views it looks up.
 */
package com.dradevel.cn.wine.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dradevel.cn.DataState;
import com.dradevel.cn.R;
import com.dradevel.cn.activity.BaseNewActivity;
import com.dradevel.cn.adapter.SeekWineAdapter;
import com.dradevel.cn.entity.WineList;
import com.dradevel.cn.utils.CollectionUtils;
import com.dradevel.cn.utils.ParserUtils;
import com.dradevel.cn.utils.UrlFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for editor actions, item taps, clicks, both pull directions and text
 * changes, all wired in setListener.
 */
public class SeekWineActivity extends BaseNewActivity implements TextView.OnEditorActionListener,AdapterView.OnItemClickListener, View.OnClickListener,PullToRefreshBase.OnRefreshListener2, TextWatcher {
	
	/**内容搜素框*/
	private EditText seekContent;
	//刷新列表控件
	private PullToRefreshListView refreshListView;
	//原始listview表格
	private ListView sousuoList;
	private SeekWineAdapter adapter;
	/**
	 * Backing list shared with the adapter; handleReuslt changes it in place and then calls
	 * notifyDataSetChanged, so the reference must not be replaced.
	 */
	private List<WineList> datas = new ArrayList<WineList>();
	private TextView cancelBtn;
	private ImageView deletete_text_btn;
	/**
	 *  当前页
	 */
	private int currentPage=1;
	
	/**
	 * Page number sent with each request; raised before a next-page request and set back to 1 on a
	 * fresh or search load.
	 */
	private int page=1;
	/** The name of the list shown, which the next page keeps to. */
	private String query = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seek_wine);
		initView();
		initData();
		setListener();
	}
	
	/**
	 * 初始化Listener
	 */
	private void setListener() {
		//1,取消按钮
		cancelBtn.setOnClickListener(this);
		//2,输入内容监听事件
		seekContent.setOnEditorActionListener(this);
		refreshListView.setOnRefreshListener(this);
		sousuoList.setOnItemClickListener(this);
		seekContent.addTextChangedListener(this);
		deletete_text_btn.setOnClickListener(this);
	}

	
	/**
	 * 初始化 adapter 
	 */
	private void initData() {
		adapter = new SeekWineAdapter(this, datas);
		sousuoList.setAdapter(adapter);
		// The first load sends no name, so it asks for the full list at page 1.
		loadData("", DataState.DATA_INTI);
	}
	
	/**
	 * 初始化UI
	 */
	private void initView() {
		//*************内容的输入框*****************
		seekContent=(EditText)findViewById(R.id.iv_sousuo_edittext);
		//*************取消的按钮*******************
		cancelBtn = (TextView) findViewById(R.id.seek_wine_cancel_btn);
		deletete_text_btn = (ImageView) findViewById(R.id.deletete_text_btn);
		refreshListView = (PullToRefreshListView) findViewById(R.id.sousuo_list);
		
		View view = View.inflate(this, R.layout.common_empty_view,null);
		refreshListView.setEmptyView(view);
		// Both directions are allowed at first: pulling down reloads the full list and pulling up
		// fetches the next page.
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		// The adapter and the item click listener attach to this inner ListView, not to the
		// pull-to-refresh wrapper.
		sousuoList = refreshListView.getRefreshableView();
	}
	private void loadData(String name,final DataState state) {
		AsyncHttpClient client = new AsyncHttpClient();
		Map<String,Object>params = new HashMap<String,Object>();
		
		// These four parameters go out unchanged on every request; only name and page vary.
		params.put("wine", "-1");
		params.put("type","-1");
		params.put("order", 4);
		params.put("arrow", 0);
		//是否需要传递name
		if(!TextUtils.isEmpty(name)){
			params.put("name", name);
		}
		//处理页码
			if(state == DataState.DATA_NEXT){
				page++;
			}else if(state == DataState.DATA_INTI || state == DataState.DATA_UPDATE){
				page = 1;
				// Only fresh loads record the name, so later next-page requests stay with it.
				query = name;
			}
		params.put("page", page);
		String url =UrlFactory.formatUrl(UrlFactory.WIND_FIND,params);
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				handleReuslt(new String(responseBody), state);
				if(refreshListView.isRefreshing()){
					refreshListView.onRefreshComplete();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// The failed page is asked for again on the next pull up.
				if(state == DataState.DATA_NEXT){
					page--;
				}
				if(refreshListView.isRefreshing()){
					refreshListView.onRefreshComplete();
				}
			}
			@Override
			public void onFinish() {
				super.onFinish();
				// The spinner is stopped from here as well as from the success and failure
				// handlers, so it stops whatever the outcome.
				if(refreshListView.isRefreshing()){
					refreshListView.onRefreshComplete();
				}
			}
		});
	}
	public void handleReuslt(String json,DataState state) {
		Log.i("msg", json);
		// datas changes only when ParserUtils.isOK accepts the response; a JSONException leaves it
		// as it was.
		boolean ok =ParserUtils.isOK(json);
		try {
			if(ok){
				JSONObject obj = new JSONObject(json);
				JSONArray jsonData = obj.getJSONArray("data");
				List<WineList> beans =JSON.parseArray(jsonData.toString(),WineList.class);
				//网络加载成功后添加数据
				if(state == DataState.DATA_INTI){
					datas.clear();
					if(!CollectionUtils.isEmpty(beans)){
						datas.addAll(beans);
						// A fresh load with results turns both pull directions back on, undoing a
						// DISABLED set by an empty search.
						refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
						
					}
				}else if(state == DataState.DATA_UPDATE){
					datas.clear();
					if(!CollectionUtils.isEmpty(beans)){
						datas.addAll(beans);
						// After a search, only pulling up for more pages stays enabled.
						refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
					}else{
						// An empty search result disables pulling, so clearing the text is the way
						// back to the full list.
						refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
					}
				}else if(state == DataState.DATA_NEXT){
					if(!CollectionUtils.isEmpty(beans)){
						datas.addAll(beans);
					}else{
						// An empty next page leaves datas as it is and only tells the user nothing
						// more came back.
						showToast("到底了");	
					}
				}
				adapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (actionId) {
		case EditorInfo.IME_ACTION_SEARCH:
		// IME_NULL is treated like the search action, so Enter also starts a search.
		case EditorInfo.IME_NULL:{
			String name = seekContent.getText().toString().trim();
			if(!TextUtils.isEmpty(name)){
				loadData(name, DataState.DATA_UPDATE);
				// The keyboard is hidden before focus is cleared, since hideInputWindow takes the
				// window token from the view that currently has focus.
				hideInputWindow();
				seekContent.clearFocus();
			}else{
				showToast("请输入搜索内容");
			}
		}
			break;
		}
		// Returning false leaves the event unconsumed, so default editor handling still runs.
		return false;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, WineDetailActivity.class);
		// The position counts the list's header views, so they are subtracted to index into datas.
		intent.putExtra("wid", datas.get(position-sousuoList.getHeaderViewsCount()).getId());
		startActivity(intent);		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.seek_wine_cancel_btn:
			 finish();
			break;
		case R.id.deletete_text_btn:
			// Clearing the text fires onTextChanged with an empty value, which reloads the full
			// list.
			seekContent.setText("");
			break;
		}
	}
	
	// 输入法隐藏
	public void hideInputWindow() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Pulling down always reloads the unfiltered list at page 1, whatever is typed.
		loadData("", DataState.DATA_INTI);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// The next page is requested with the name of the list shown, so paging stays within the
		// same search even when the text was edited since. An empty name sends no name.
		loadData(query, DataState.DATA_NEXT);
	}
	@Override
	public void afterTextChanged(Editable s) {
		// Visibility is set here and again in onTextChanged, giving the same result for the same
		// text.
		if (s.length() != 0) {
			deletete_text_btn.setVisibility(View.VISIBLE);
		} else {
			deletete_text_btn.setVisibility(View.GONE);
		}
		
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// 内容非空时显示清除按钮，清空后重新加载全部列表
			if(!TextUtils.isEmpty(s)){
				deletete_text_btn.setVisibility(View.VISIBLE);
			}else{
				// Runs on every edit that leaves the field empty, including keyboard deletions,
				// and resets page and query through a fresh load.
				loadData("", DataState.DATA_INTI);
				deletete_text_btn.setVisibility(View.GONE);
			}
	}
	// 输入法出现
	public void showInputWindow() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// HIDE_NOT_ALWAYS is passed as the hide flag, while 0 is passed as the show flag.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

}
