package com.dradevel.cn.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dradevel.cn.R;
import com.dradevel.cn.activity.BaseFragment;
import com.dradevel.cn.adapter.DemandMineListAdapter;
import com.dradevel.cn.demand.activity.ShowDemandActivity;
import com.dradevel.cn.entity.MyDealListEntity;
import com.dradevel.cn.utils.CollectionUtils;
import com.dradevel.cn.utils.RemoteLoginUtil;
import com.dradevel.cn.utils.UrlFactory;
import com.dradevel.cn.utils.UserUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class DemandMinePriceFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2 {

    private PullToRefreshListView reList;
    private ShowDemandActivity aty;
    private DemandMineListAdapter adapter;

    private List<MyDealListEntity> data = new ArrayList<>();

    private AsyncHttpClient client;
    private int page = 1;
    public static final int FRESH = 101;
    public static final int LOADMORE = 102;
    public static final int RELOAD = 103;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.demand_mineprice_fragment, null);
        aty = (ShowDemandActivity) getActivity();
        initView(view);
        return view;
    }

    public void initView(View view) {
        client = new AsyncHttpClient();
        reList = (PullToRefreshListView) view.findViewById(R.id.demand_mineprice_fragment_list);
        reList.setMode(PullToRefreshBase.Mode.BOTH);
        reList.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新...");// 刚上拉时，显示的提示
        reList.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在载入...");// 刷新时
        reList.getLoadingLayoutProxy(false, true).setReleaseLabel("放开刷新...");// 上拉达到一定距离时，显示的提示
        reList.setOnRefreshListener(this);
        ListView list = reList.getRefreshableView();
        adapter = new DemandMineListAdapter(getActivity(), data);
        list.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        loadData(RELOAD);
    }

    public void loadData(final int requestcode) {
        UserUtils userUtils = new UserUtils(getActivity());
        Map<String, Object> params = new HashMap<>();
        if (userUtils.checkLogin()) {
            params.put("id", userUtils.getId());
            params.put("key", userUtils.getKey());
        } else {
            showToast("请先登录");
            getActivity().finish();
            return;
        }
        if (requestcode == RELOAD) {
            page = 1;
            params.put("page", page);
        } else if (requestcode == FRESH) {
            page = 1;
            params.put("page", page);
        } else if (requestcode == LOADMORE) {
            params.put("page", page + 1);
        }
        String url = UrlFactory.formatUrl(UrlFactory.DEAL_MY_LIST, params);
        // the full url carries the user's key, so only the endpoint is logged
        Log.i("msg", UrlFactory.DEAL_MY_LIST);
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                Log.i("msg", result);
                try {
                    JSONObject object = new JSONObject(result);
                    int errorCode = object.getInt("code");
                    switch (errorCode) {
                        case 0:
                            JSONObject jsondata = object.getJSONObject("data");

                            String top_sign = jsondata.getString("top_sign");
                            if ("0".equals(top_sign)) {
                                aty.setDot(1, false);
                            } else {
                                aty.setDot(1, true);
                            }

                            List<MyDealListEntity> infos = JSON.parseArray(jsondata.getJSONArray("list").toString(), MyDealListEntity.class);
                            if (requestcode == FRESH || requestcode == RELOAD) {
                                data.clear();
                                data.addAll(infos);
                            } else if (requestcode == LOADMORE) {
                                if (infos.size() == 0) {
                                    showToast("到底了");
                                } else {
                                    data.addAll(infos);
                                    page += 1;
                                }

                            }
                            adapter.notifyDataSetChanged();
                            break;
                        case 99:
                            RemoteLoginUtil util = new RemoteLoginUtil();
                            util.remoteLoginToDo(getActivity());
                            break;
                        default:

                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (reList.isRefreshing()) {
                    reList.onRefreshComplete();
                }
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        loadData(FRESH);

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        if (!CollectionUtils.isEmpty(data)) {
            loadData(LOADMORE);
        } else {
            refreshView.onRefreshComplete();
        }
    }
}
