/*
 * Shows the wine list of the user whose id arrives in the "oid" extra, with pull-to-refresh and a
 * keyword search. loadOtherWineList builds the request from the cached login, oid and, for a
 * search, the trimmed search text. It fetches the list asynchronously and hands the parsed result
 * to handleData together with its request code. handleData replaces the shared data list that the
 * adapter displays and sets whether pulling down may refresh. Tapping a row opens that wine's
 * detail screen, and clearing the search field or pulling down reloads the full list.
 */
package com.dradevel.cn.demand.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dradevel.cn.R;
import com.dradevel.cn.activity.BaseNewActivity;
import com.dradevel.cn.adapter.WineStyleAdapter;
import com.dradevel.cn.entity.UserInfo;
import com.dradevel.cn.entity.WineStyle;
import com.dradevel.cn.utils.CollectionUtils;
import com.dradevel.cn.utils.DoCacheUtil;
import com.dradevel.cn.utils.KeyBoardUtils;
import com.dradevel.cn.utils.RemoteLoginUtil;
import com.dradevel.cn.utils.UrlFactory;
import com.dradevel.cn.wine.activity.WineDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WineOthersDetailActivity extends BaseNewActivity implements AdapterView.OnItemClickListener, View.OnClickListener, 
TextView.OnEditorActionListener, PullToRefreshBase.OnRefreshListener2, TextWatcher {

	private WineStyleAdapter adapter;
	private PullToRefreshListView lv_winestyle;//酒款列表
	private View backView;		//返回按钮
	/**
	 * Shared with the adapter and only cleared and refilled in place, so the adapter keeps seeing
	 * the same list object.
	 */
	private List<WineStyle> data;
	/**
	 * Request codes carried through the load so handleData knows whether the result is the full
	 * list or a search result.
	 */
	private static final int INIT = 100;
	private static final int SEARCH = 101;
	private EditText et_search;	//搜索输入框
	private LinearLayout ll_search_item;//搜索背景
	private RelativeLayout rl_search_item;//点击搜索
	private String oid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_wine_style_other);
		// Read before the first load, since every request sends it.
		oid = getIntent().getStringExtra("oid");
		data = new ArrayList<WineStyle>();
		adapter = new WineStyleAdapter(this, data);
		initView();
		loadOtherWineList(INIT);
	}
	
	public void initView(){
		backView = findViewById(R.id.activity_base_back_id);
		backView.setOnClickListener(this);
		((TextView)findViewById(R.id.wine_style_title)).setText("他的酒款");
		findViewById(R.id.wine_add).setVisibility(View.GONE);

		lv_winestyle = (PullToRefreshListView) findViewById(R.id.lv_winestyle);
		lv_winestyle.setAdapter(adapter);
		lv_winestyle.setOnItemClickListener(this);
		lv_winestyle.setOnRefreshListener(this);
		// Shown by the list when data holds no rows, such as after a search with no match.
		View emptyView = View.inflate(this, R.layout.common_empty_view, null);
		lv_winestyle.setEmptyView(emptyView);
		
		rl_search_item = (RelativeLayout) findViewById(R.id.rl_search_item);
		ll_search_item = (LinearLayout) findViewById(R.id.ll_search_item);
		rl_search_item.setOnClickListener(this);
		et_search = (EditText) findViewById(R.id.et_search);
		et_search.setOnEditorActionListener(this);
		et_search.addTextChangedListener(this);
	}
	
	/**
	 * 下载用户的酒款列表
	 */
	public void loadOtherWineList(final int requestCode) {
		// Without a cached login, id and key are left out and only oid, plus any search text, is
		// sent.
		UserInfo user = (UserInfo) DoCacheUtil.get(this).getAsObject("userInfo");
		Map<String, Object> param = new HashMap<String, Object>();
		if (requestCode == INIT) {
			if (user != null) {
				param.put("id", user.getId());
				param.put("key", user.getKey());
			}
			param.put("oid", oid);
		} else {
			String searchContent = et_search.getText().toString().trim();
			if (user != null) {
				param.put("id", user.getId());
				param.put("key", user.getKey());
			}
			param.put("oid", oid);
			// A blank search text sends no search parameter, so such a SEARCH request asks for the
			// same list as INIT.
			if (!TextUtils.isEmpty(searchContent)) {
				param.put("search", searchContent);
			}
		}
		String url = UrlFactory.formatUrl(UrlFactory.WINE_OTHER_LIST, param);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Ends the pull-to-refresh indicator before parsing; onFinish repeats this so the
				// indicator ends on every path, including failure.
				lv_winestyle.onRefreshComplete();
				String content = new String(responseBody);
				try {
					JSONObject json = new JSONObject(content);
					// The code field chooses the branch: 0 carries the list in data, 99 hands off
					// to RemoteLoginUtil, and any other code shows msg as a toast.
					int errorCode = json.getInt("code");
					String msg = json.getString("msg");
					switch (errorCode) {
						case 0:
							JSONArray array = json.getJSONArray("data");
							List<WineStyle> tmpList = JSON.parseArray(array.toString(), WineStyle.class);
							if (tmpList != null) {
								handleData(tmpList, requestCode);
							}
							break;
						case 99:
							RemoteLoginUtil remote=new RemoteLoginUtil();
							remote.remoteLoginToDo(WineOthersDetailActivity.this);
							break;
						default:
							showToast(msg);
							break;
					}
				} catch (JSONException e) {
					// A malformed body is only logged, leaving the displayed list as it was.
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showToast("您的网络不给力，请扫后重试");
				lv_winestyle.onRefreshComplete();
			}
			
			@Override
			public void onFinish() {
				lv_winestyle.onRefreshComplete();
				super.onFinish();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		Intent intent = new Intent(this, WineDetailActivity.class);
		// pos counts the list's header views, so they are subtracted first; with one header, pos 1
		// maps to data index 0.
		intent.putExtra("wid", data.get(pos - lv_winestyle.getRefreshableView().getHeaderViewsCount()).getId());
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.activity_base_back_id:
				KeyBoardUtils.closeKeybord(et_search, this);
				finish();
				break;
			case R.id.rl_search_item:
				rl_search_item.setVisibility(View.GONE);
				ll_search_item.setVisibility(View.VISIBLE);
				// Swaps the tappable search bar for the input field and opens the keyboard on it.
				et_search.requestFocus();
				KeyBoardUtils.openKeybord(et_search, this);
				break;
			default:
				break;
		}
	}
	
	/**
	 * 处理下载好的数据
	 */
	public void handleData(List<WineStyle> tmpList, int requestCode) {
		switch (requestCode) {
			case INIT: // 初始化刷新数据
				// A full reload enables pull-down refresh only when there is something to show; an
				// empty list disables it.
				data.clear();
				data.addAll(tmpList);
				if (CollectionUtils.isEmpty(tmpList)) {
					lv_winestyle.setMode(PullToRefreshBase.Mode.DISABLED);
				} else { 
					lv_winestyle.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
				adapter.notifyDataSetChanged();
				break;
			case SEARCH: // 搜索刷新数据
				// Search results replace the list and always disable pull-to-refresh, so the full
				// list comes back only when the search field is cleared.
				data.clear();
				if (tmpList != null) {
					if (tmpList.size() == 0) {
						adapter.notifyDataSetChanged();
						lv_winestyle.setMode(PullToRefreshBase.Mode.DISABLED);
					} else {
						lv_winestyle.setMode(PullToRefreshBase.Mode.DISABLED);
						data.addAll(tmpList);
						adapter.notifyDataSetChanged();
					}
				}
				break;
			default:
				adapter.notifyDataSetChanged();
				break;
		}
	}

	@Override
	public boolean onEditorAction(TextView tv, int actionId, KeyEvent event) {
		// Only the keyboard's search action starts a search. True is returned for every action, so
		// the event always counts as handled.
		if (actionId == EditorInfo.IME_ACTION_SEARCH ) {
			String content = tv.getText().toString().trim();
			if (!TextUtils.isEmpty(content)) {
				loadOtherWineList(SEARCH);
				// The keyboard is hidden before the focus is cleared because hideInputWindow takes
				// its window token from the focused view.
				hideInputWindow();
				et_search.clearFocus();
			} else {
				showToast("请输入搜索内容");
			}
		}
		return true;
	}
	
	 /**隐藏输入法*/
    public void hideInputWindow() {
        InputMethodManager imm = (InputMethodManager) getSystemService(
            Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(
            getCurrentFocus().getWindowToken(), 0);
    }

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence text, int start, int before, int count) {
		// Runs on every edit but reloads only when the field becomes empty, restoring the full
		// list after a search.
		if (TextUtils.isEmpty(text.toString())) {
			loadOtherWineList(INIT);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// A pull always reloads the full list. Searches disable pulling, so this is reached only
		// from the full-list state.
		loadOtherWineList(INIT);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		KeyBoardUtils.closeKeybord(et_search, this);
	}
}
