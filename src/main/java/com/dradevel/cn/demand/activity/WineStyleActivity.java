/*
 * Shows a pull-to-refresh list of wines fetched from the MY_WINE endpoint. It also has a search
 * box that narrows the list, and tapping a row opens the wine's detail screen. onCreate finds the
 * views, then builds the adapter over the shared datas list and starts the first load, then
 * attaches listeners. loadData builds each request from the stored user id and key plus the
 * current searchName, and handleReuslt replaces or extends datas according to the DataState passed
 * through it. A search that returns rows turns pull-to-refresh off, and a full load that returns
 * rows turns pulling from the start back on.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dradevel.cn.CustomDialogThree;
import com.dradevel.cn.DataState;
import com.dradevel.cn.R;
import com.dradevel.cn.activity.BaseNewActivity;
import com.dradevel.cn.adapter.WineStyleAdapter;
import com.dradevel.cn.entity.WineStyle;
import com.dradevel.cn.utils.CollectionUtils;
import com.dradevel.cn.utils.KeyBoardUtils;
import com.dradevel.cn.utils.ParserUtils;
import com.dradevel.cn.utils.UrlFactory;
import com.dradevel.cn.utils.UserUtils;
import com.dradevel.cn.wine.activity.WineDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TextWatcher so the activity itself reacts when the search box is emptied.
 */
public class WineStyleActivity extends BaseNewActivity implements TextWatcher{

    private PullToRefreshListView lv_winestyle;
    private WineStyleAdapter adapter;
    /**
     * Backing list handed to the adapter; loads clear and refill this same list rather than
     * assigning a new one, and each change is followed by notifyDataSetChanged.
     */
    private List<WineStyle> datas = new ArrayList<>();
    private EditText et_search;// 搜索框
    private LinearLayout ll_search_item;
    private RelativeLayout rl_search_item;
    /**
     * Current keyword, read by loadData at request time; null or empty means no search parameter
     * is sent, so it must be set before a load is started.
     */
    private String searchName;// 搜索内容
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wine_style);
        // Order matters: initData and setListener both use the views that initView looks up.
        initView();
        initData();
        setListener();
    }

    private void setListener() {
        // 点击返回
        findViewById(R.id.activity_base_back_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyBoardUtils.closeKeybord(et_search, WineStyleActivity.this);
                finish();
            }
        });
        lv_winestyle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions count the ListView's header views, so the header count is
                // subtracted to index datas; with one header, position 1 maps to datas.get(0).
                String wid = datas.get(position - lv_winestyle.getRefreshableView().getHeaderViewsCount()).getId();
                Intent intent = new Intent(WineStyleActivity.this, WineDetailActivity.class);
                intent.putExtra("wid", wid);
                // If a WineDetailActivity is already in this task, the activities above it are
                // closed instead of stacking another copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
                startActivity(intent);
            }
        });
        findViewById(R.id.wine_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button does not add wines; it only shows the notice dialog built by
                // initDailog.
                initDailog();
            }
        });
        
        rl_search_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the collapsed search bar for the real input, then focuses it and opens the
                // soft keyboard.
                ll_search_item.setVisibility(View.VISIBLE);
                rl_search_item.setVisibility(View.GONE);
                et_search.requestFocus();
                KeyBoardUtils.openKeybord(et_search, WineStyleActivity.this);
            }
        });
        
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                case EditorInfo.IME_ACTION_SEARCH:
                    // The untrimmed text is used only for the emptiness check and is then reread
                    // trimmed; an input of only spaces passes the check but becomes "", so
                    // loadData sends no search parameter.
                    searchName = v.getText().toString();
                    if (!TextUtils.isEmpty(searchName)) {// 如果搜索关键字不为空进行搜索
                        // Clearing first removes stale rows from view while the search request is
                        // running.
                        datas.clear();
                        adapter.notifyDataSetChanged();
                        searchName = et_search.getText().toString().trim();
                        // DATA_UPDATE makes handleReuslt replace the list and, when rows come
                        // back, disable pull-to-refresh.
                        loadData(DataState.DATA_UPDATE);
                        hideInputWindow();
                    } else {
                        showToast("请输入搜索内容");
                    }
                    break;
                }
                // Returning true consumes every editor action, not only the search action.
                return true;
            }
        });
        
        et_search.addTextChangedListener(this);

        lv_winestyle.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull reloads with DATA_INTI, and any non-empty searchName is still sent with
                // it.
                loadData(DataState.DATA_INTI);
            }
        });
    }

    private void initData() {
        adapter = new WineStyleAdapter(this, datas);
        lv_winestyle.setAdapter(adapter);
        // The first load runs with searchName still null, so the full list is requested.
        loadData(DataState.DATA_INTI);
    }

    private void initView() {
        lv_winestyle = (PullToRefreshListView) findViewById(R.id.lv_winestyle);
        View emptyView = View.inflate(this, R.layout.common_empty_view, null);
        // The empty view is shown while the adapter has no rows, including before the first
        // response arrives.
        lv_winestyle.setEmptyView(emptyView);
        ll_search_item = (LinearLayout) findViewById(R.id.ll_search_item);
        rl_search_item = (RelativeLayout) findViewById(R.id.rl_search_item);
        et_search = (EditText) findViewById(R.id.et_search);
        et_search.addTextChangedListener(this);
    }
    
    /**
     * Sends an asynchronous GET; success passes the body and the unchanged state to handleReuslt,
     * failure shows a toast, and onFinish runs in both cases.
     */
    private void loadData(final DataState state) {

        AsyncHttpClient client = new AsyncHttpClient();
        UserUtils utils = new UserUtils(this);
        String id = utils.getId();
        String key = utils.getKey();

        HashMap<String, Object> params = new HashMap<>();
        params.put("id", id);
        params.put("key", key);
        // A wid of "0" requests wines of every kind rather than one kind.
        params.put("wid", "0");// 所有的种类类型的酒

        if (!TextUtils.isEmpty(searchName)) {
            params.put("search", searchName);
        }

        String url = UrlFactory.formatUrl(UrlFactory.MY_WINE, params);

        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                handleReuslt(new String(responseBody), state);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showToast("您的网络不给力，请稍后重试");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Only ends the pull indicator if one is showing, since loads started by search or
                // by the text watcher do not begin a refresh.
                if (lv_winestyle.isRefreshing()) {
                    lv_winestyle.onRefreshComplete();
                }
            }
        });
    }

    /**
     * Responses that ParserUtils.isOK rejects are dropped with no message and no list change.
     * DATA_INTI and DATA_UPDATE clear the list before adding, so an empty data array leaves an
     * empty list and the pull mode unchanged. DATA_NEXT appends, and shows a toast when nothing
     * new arrives. A JSONException, such as a missing data array, is printed, and the adapter is
     * still notified afterwards.
     */
    public void handleReuslt(String json, DataState state) {
        if (ParserUtils.isOK(json)) {
            try {
                JSONObject root = new JSONObject(json);
                JSONArray jsonDatas = root.getJSONArray("data");
                // The array is serialized back to text so fastjson can map each element onto a
                // WineStyle.
                List<WineStyle> beans = JSON.parseArray(jsonDatas.toString(), WineStyle.class);
                if (state == DataState.DATA_INTI) {
                    this.datas.clear();
                    if (!CollectionUtils.isEmpty(beans)) {
                        this.datas.addAll(beans);
                        lv_winestyle.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                } else if (state == DataState.DATA_UPDATE) {
                    this.datas.clear();
                    if (!CollectionUtils.isEmpty(beans)) {
                        this.datas.addAll(beans);
                        lv_winestyle.setMode(PullToRefreshBase.Mode.DISABLED);
                    }
                } else if (state == DataState.DATA_NEXT) {
                    if (!CollectionUtils.isEmpty(beans)) {
                        this.datas.addAll(beans);
                    } else {
                        showToast("到底了");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * 初始化认证提示的dialog
     */
    private void initDailog() {
        // Builds a notice with a single button whose handler only dismisses it.
        CustomDialogThree.Builder builder = new CustomDialogThree.Builder(this);
        // 设置dialog的信息
        builder.setContent("只有通过迷露认证的一手货源商才可以上传产品信息，即进口商或酒庄。申请迷露认证，请联系010-55501234，或联系迷露APP上的迷露小助手。已认证的酒商请登录到迷露官网进行操作。");
        // 确定
        builder.setOnConfirmLisenter("确定", new CustomDialogThree.OnConfirmLisenter() {

            @Override
            public void onClick(CustomDialogThree dialog, View v) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
    
    /**
     * 隐藏输入框
     */
    public void hideInputWindow() {
        // Uses the window token of whichever view currently holds focus to hide the soft keyboard.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        
    }

    @Override
    public void onTextChanged(CharSequence chars, int start, int before, int count) {//搜索框被清空时，重新加载酒的款式和类型
        // Runs on every edit, but only an emptied box acts: searchName is reset to "" before
        // loading, so the request goes out without a search parameter.
        if (TextUtils.isEmpty(chars)) {
            searchName = "";
            loadData(DataState.DATA_INTI);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        
    }
    
    /**
     * 点击返回键时，关闭键盘
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The keyboard is closed after super.onBackPressed has already started finishing the
        // activity.
        KeyBoardUtils.closeKeybord(et_search, this);
    }
}
