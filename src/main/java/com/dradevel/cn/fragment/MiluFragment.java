/*
 * Shows a pull-to-refresh list of DemandList entries loaded page by page from
 * UrlFactory.DEMAND_LIST, and pushes a "demand" flag from each response to HomeActivity's top-left
 * dot. onCreateView binds the views, builds the adapter over the shared datas list and starts the
 * first load, and setListener maps the pull direction to a DataState. loadData sends the request
 * with the login id/key and a page number, and handleReuslt parses data.list and data.demand and
 * updates datas and the adapter according to that state. A network failure swaps the list for a
 * failure view whose reload text starts over from page 1.
 */
package com.dradevel.cn.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dradevel.cn.DataState;
import com.dradevel.cn.R;
import com.dradevel.cn.activity.BaseFragment;
import com.dradevel.cn.activity.HomeActivity;
import com.dradevel.cn.adapter.DemandListAdapter;
import com.dradevel.cn.entity.DemandList;
import com.dradevel.cn.utils.ApplicationUtils;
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

public class MiluFragment extends BaseFragment implements OnClickListener {
	private DemandListAdapter adapter;
	/**
	 * Shared with the adapter and only changed in place with clear/addAll, so the adapter keeps
	 * seeing the same list object.
	 */
	private List<DemandList> datas = new ArrayList<DemandList>();
	private View mView;
	private PullToRefreshListView lv_demand;
	private View failureView;
	private TextView reloadText;
	/**
	 * Last page loaded successfully; a DATA_NEXT request asks for page + 1 and only a non-empty
	 * reply advances it, so an empty page is requested again on the next bottom pull.
	 */
	private int page = 1;
	/**
	 * Set in onCreateView and cleared in onDestroy, so getInstance returns null outside that span.
	 */
	private static MiluFragment me;
	/**
	 * The "demand" value of the last parsed response, read by setDot: 0 hides the dot, any other
	 * value shows it.
	 */
	private int demandState;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.milu_fragment, null);
		me = this;
		ApplicationUtils.is_adv = false;
		// initView must run first, because initData and setListener both use lv_demand.
		initView();
		initData();
		setListener();
		return mView;
	}

	public static MiluFragment getInstance() {
		return me;
	}

	private void setListener() {
		lv_demand.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				Mode currMode = refreshView.getCurrentMode();
				// A top pull reloads from page 1; any other pull appends the next page.
				if (currMode.equals(Mode.PULL_FROM_START)) {
					loadData(DataState.DATA_UPDATE);
				} else {
					// A bottom pull on an empty list sends no request and only stops the indicator.
					if (!CollectionUtils.isEmpty(datas)) {
						loadData(DataState.DATA_NEXT);
					} else {
						refreshView.onRefreshComplete();
					}
				}
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reloads from page 1 each time the fragment starts, replacing whatever pages were
		// appended.
		loadData(DataState.DATA_INTI);
	}

	private void initData() {
		adapter = new DemandListAdapter(getActivity(), datas);
		// BOTH enables the top and the bottom pull, which onRefresh tells apart by the current
		// mode.
		lv_demand.setMode(Mode.BOTH);
		lv_demand.setAdapter(adapter);
		loadData(DataState.DATA_INTI);
	}

	private void initView() {
		reloadText = (TextView) mView.findViewById(R.id.reload_text_id);
		reloadText.setOnClickListener(this);
		failureView = mView.findViewById(R.id.network_faild);
		lv_demand = (PullToRefreshListView) mView.findViewById(R.id.lv_demand);
	}

	public void loadData(final DataState state) {
		// Initial load and top pull restart paging at 1 before the request is built.
		if (state == DataState.DATA_INTI || state == DataState.DATA_UPDATE) {
			page = 1;
		}
		AsyncHttpClient client = new AsyncHttpClient();
		Map<String, Object> params = new HashMap<String, Object>();
		UserUtils utils = new UserUtils(getActivity());
		// id and key are only sent for a logged-in user.
		if (utils.checkLogin()) {
			params.put("id", utils.getId());
			params.put("key", utils.getKey());
		}
		if (state == DataState.DATA_NEXT) {
			// Example: after two loaded pages page is 2, this requests 3, and page becomes 3 only
			// in handleReuslt once that page has items.
			params.put("page", page + 1);
		} else {
			params.put("page", page);
		}
		String url = UrlFactory.formatUrl(UrlFactory.DEMAND_LIST, params);
		Log.i("msg", url);
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				showNetWorkSucess();
				handleReuslt(new String(responseBody), state);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				showNetWorkFailure();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (lv_demand.isRefreshing()) {
					lv_demand.onRefreshComplete();
				}
			}

		});
	}

	protected void showNetWorkSucess() {
		failureView.setVisibility(View.GONE);
		lv_demand.setVisibility(View.VISIBLE);
	}

	protected void showNetWorkFailure() {
		failureView.setVisibility(View.VISIBLE);
		lv_demand.setVisibility(View.GONE);
	}

	public void handleReuslt(String json, DataState state) {
		// A code of 99 hands off to RemoteLoginUtil and leaves the list as it is.
		if (ParserUtils.getCode(json) == 99) {
			RemoteLoginUtil util = new RemoteLoginUtil();
			util.remoteLoginToDo(getActivity());
		} else {
			if (state == DataState.DATA_INTI) {// 初始化
				if (ParserUtils.isOK(json)) {
					List<DemandList> beans = null;
					try {
						JSONObject jsonData = new JSONObject(json)
								.getJSONObject("data");
						demandState = jsonData.getInt("demand");
						JSONArray jsonList = jsonData.getJSONArray("list");
						beans = JSON.parseArray(jsonList.toString(),
								DemandList.class);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The list is cleared even when parsing failed and beans stayed null, so a bad
					// reply empties it.
					datas.clear();
					if (!CollectionUtils.isEmpty(beans)) {
						setDot();
						datas.addAll(beans);
					}

					adapter.notifyDataSetChanged();
				}
			} else if (state == DataState.DATA_UPDATE) {// 更新
				if (ParserUtils.isOK(json)) {
					// Cleared before parsing, so an empty list or a parse error leaves the list
					// empty.
					datas.clear();
					List<DemandList> beans;
					try {
						JSONObject jsonData = new JSONObject(json)
								.getJSONObject("data");
						demandState = jsonData.getInt("demand");
						JSONArray jsonList = jsonData.getJSONArray("list");
						beans = JSON.parseArray(jsonList.toString(),
								DemandList.class);
						if (!CollectionUtils.isEmpty(beans)) {
							setDot();
							datas.addAll(beans);
							lv_demand.onRefreshComplete();							
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					adapter.notifyDataSetChanged();
				}
			} else if (state == DataState.DATA_NEXT) {// 下一页
				if (ParserUtils.isOK(json)) {
					JSONObject jsonData;
					try {
						jsonData = new JSONObject(json).getJSONObject("data");
						demandState = jsonData.getInt("demand");

						JSONArray jsonList = jsonData.getJSONArray("list");
						List<DemandList> beans = JSON.parseArray(jsonList.toString(),
								DemandList.class);
						// An empty page changes neither the list, the dot nor page.
						if (!CollectionUtils.isEmpty(beans)) {
							setDot();
							datas.addAll(beans);
							adapter.notifyDataSetChanged();
							lv_demand.onRefreshComplete();
							page++;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A reply whose data or list cannot be read shows this toast instead of
						// adding items.
						showToast("到底了");
					}
				}
			}
			// Stops the indicator in the branches above that did not.
			if (lv_demand.isRefreshing()) {
				lv_demand.onRefreshComplete();
			}
		}
	}
	
	/**
	 * Only runs when a response had items; demandState must already hold that response's value.
	 */
	public void setDot(){
		if(HomeActivity.getInstance()!=null){
			if(demandState==0){
				HomeActivity.getInstance().leftTopDot(false);
			}else{
				HomeActivity.getInstance().leftTopDot(true);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reload_text_id:
			loadData(DataState.DATA_INTI);
			break;

		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		me = null;
	}

}
