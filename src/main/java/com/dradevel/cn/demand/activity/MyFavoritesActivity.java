/*
 * Shows the signed-in user's saved favorites, fetched from the server, in a pull-to-refresh list
 * with a name search and an edit mode that reveals per-row delete views. onCreate must run
 * initView before initData, because loadData reads et_search and initData starts the first
 * request. loadData sends the user id, key and optional trimmed search text, and handleReuslt
 * replaces the shared datas list with each response. The editState flag drives operButton, which
 * switches between showDeleteBtns and hideViews; both update the visible rows and the show flag on
 * every item.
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
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dradevel.cn.R;
import com.dradevel.cn.activity.BaseNewActivity;
import com.dradevel.cn.adapter.MyFavoriteAdapter;
import com.dradevel.cn.entity.MyCollect;
import com.dradevel.cn.utils.CollectionUtils;
import com.dradevel.cn.utils.KeyBoardUtils;
import com.dradevel.cn.utils.ParserUtils;
import com.dradevel.cn.utils.RemoteLoginUtil;
import com.dradevel.cn.utils.UrlFactory;
import com.dradevel.cn.utils.UserUtils;
import com.dradevel.cn.wine.activity.WineDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFavoritesActivity extends BaseNewActivity implements AdapterView.OnItemClickListener, View.OnClickListener, TextWatcher {
    private List<MyCollect> datas = new ArrayList<MyCollect>();
    private MyFavoriteAdapter adapter;
    private PullToRefreshListView lv_collect;
    private LinearLayout ll_search_item;
    private EditText et_search;
    private RelativeLayout rl_search_item;
    private String searchName;
    private Button btn_edit;
    /**
     * True means the button reads "编辑" and the next tap enters edit mode; false means it reads
     * "取消" and the next tap leaves it.
     */
    private boolean editState = true;//处于 编辑按钮 的状态   编辑按钮面对的 是此状态
    private TranslateAnimation showAnim, hideAnim;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wine_favorites);
        initView();
        initData();
        initAnim();
        setListener();
    }

    private void setListener() {
        findViewById(R.id.activity_base_back_id1).setOnClickListener(this);
        btn_edit.setOnClickListener(this);
        lv_collect.setOnItemClickListener(this);

        // The inflated empty view is shown by the list whenever datas is empty, such as after a
        // search with no matches.
        View emptyView = View.inflate(this, R.layout.common_empty_view, null);
        lv_collect.setEmptyView(emptyView);
        rl_search_item.setOnClickListener(this);

        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the search action is acted on, but true is returned for every action, so
                // the editor's default handling never runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchName = v.getText().toString();
                    if (!TextUtils.isEmpty(searchName)) {
                        // Clearing first keeps the previous results from showing while the
                        // filtered request is in flight.
                        datas.clear();
                        adapter.notifyDataSetChanged();
                        loadData();
                        hideInputWindow();
                    } else {
                        showToast("请输入搜索内容");
                    }
                }

                return true;
            }
        });

        lv_collect.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData();
            }
        });

        et_search.addTextChangedListener(this);

    }

    private void initData() {
        adapter = new MyFavoriteAdapter(this, datas);
        lv_collect.setAdapter(adapter);
        loadData();
    }

    private void loadData() {
        AsyncHttpClient client = new AsyncHttpClient();
        Map<String, Object> params = new HashMap<String, Object>();
        UserUtils utils = new UserUtils(this);
        params.put("id", utils.getId());
        params.put("key", utils.getKey());
        // Every request sends the same maxid of 0, and handleReuslt replaces rather than appends,
        // so a refresh reloads the list instead of paging it.
        params.put("maxid", "0");
        // The field is read fresh here, so whitespace-only input trims to empty and sends no name
        // filter, whatever searchName held before.
        searchName = et_search.getText().toString().trim();
        if (!TextUtils.isEmpty(searchName)) {
            params.put("name", searchName);
        }

        String url = UrlFactory.formatUrl(UrlFactory.MY_COLLECT, params);
        client.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The body is decoded with the platform default charset before parsing.
                handleReuslt(new String(responseBody));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after success or failure, so the refresh indicator stops in both
                // cases.
                if (lv_collect.isRefreshing()) {
                    lv_collect.onRefreshComplete();
                }
            }

        });
    }


    public void handleReuslt(String result) {
        // This check runs before isOK, so this case returns without touching the list.
        if(ParserUtils.getCode(result)==99){//被顶号
            RemoteLoginUtil util = new RemoteLoginUtil();
            util.remoteLoginToDo(MyFavoritesActivity.this);
            return;
        }
        if (ParserUtils.isOK(result)) {
            try {
                JSONObject root = new JSONObject(result);
                JSONArray jsonData = root.getJSONArray("data");
                // A missing "data" array throws JSONException, which is caught below and leaves
                // the current list unchanged.
                List<MyCollect> beans = JSON.parseArray(jsonData.toString(), MyCollect.class);
                // Both branches clear the list, so an empty result empties it and lets the empty
                // view appear.
                if (!CollectionUtils.isEmpty(beans)) {
                    datas.clear();
                    datas.addAll(beans);
                    adapter.notifyDataSetChanged();
                } else {
                    datas.clear();
                    adapter.notifyDataSetChanged();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }


    }


    private void initView() {
        lv_collect = (PullToRefreshListView) findViewById(R.id.lv_collect);
        ll_search_item = (LinearLayout) findViewById(R.id.ll_search_item);
        rl_search_item = (RelativeLayout) findViewById(R.id.rl_search_item);
        et_search = (EditText) findViewById(R.id.et_search);
        btn_edit = (Button) findViewById(R.id.btn_edit);

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The refreshable list counts its header views in position, so with one header a tap at
        // position 1 maps to datas index 0.
        String wid = datas.get(position - lv_collect.getRefreshableView().getHeaderViewsCount()).getWine_id();
        Intent intent = new Intent(this, WineDetailActivity.class);
        intent.putExtra("wid", wid);
        startActivity(intent);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_back_id1://返回
                // The keyboard is closed before finish so it does not stay open over the previous
                // screen.
                KeyBoardUtils.closeKeybord(et_search,this);
               finish();
                break;
            case R.id.btn_edit:
                operButton();
                break;
            case R.id.rl_search_item:
                // A tap on the collapsed search bar swaps it for the input row, then focuses the
                // field and opens the keyboard.
                ll_search_item.setVisibility(View.VISIBLE);
                rl_search_item.setVisibility(View.GONE);
                et_search.requestFocus();
                KeyBoardUtils.openKeybord(et_search, this);
                break;
        }
    }

    private void operButton() {
        // With an empty list the tap is ignored and editState stays as it is.
        if (!CollectionUtils.isEmpty(datas)) {
            if (editState) {
                editState = false;
                btn_edit.setText("取消");
                showDeleteBtns();
            } else {
                editState = true;
                btn_edit.setText("编辑");
                hideViews();
            }
        }

    }


    /**
     * 显示 删除按钮
     */
    public void showDeleteBtns() {
        int count = datas.size();
        for (int i = 0; i < count; i++) {
            // Only row views currently in the list hierarchy can be found by their Integer tag;
            // items off screen still get the show flag set below.
            View delBtn = lv_collect.findViewWithTag(i);
            if (delBtn != null) {
                ImageButton btn_delete = (ImageButton) delBtn.findViewById(R.id.btn_delete);
                // Only views that are still GONE are made visible and animated, so a repeated call
                // does not restart the animation on rows already shown.
                if (btn_delete != null && delBtn.getVisibility() == View.GONE) {
                    delBtn.setVisibility(View.VISIBLE);
                    btn_delete.setVisibility(View.VISIBLE);
                    delBtn.startAnimation(showAnim);
                }


            }
        }

        // The flag is stored on every item, not just the visible ones, before the adapter is
        // notified.
        for (MyCollect mc : datas) {//遍历列表设为true
            mc.setShow(true);
        }

        adapter.notifyDataSetChanged();

    }

    private void initAnim() {
        if (showAnim == null) {
            // All four deltas are 0, so the animation moves nothing; it runs for 200 ms and, with
            // fill after, keeps its end state.
            showAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0);
            showAnim.setFillEnabled(true);// 使其可以控制动画停留在结束位置上
            showAnim.setFillAfter(true);// 不回到起始位置
            showAnim.setDuration(200);
        }
        if (hideAnim == null) {
            hideAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0);
            // Fill is disabled here, so the view returns to its untransformed state when the
            // animation ends.
            hideAnim.setFillEnabled(false);
            hideAnim.setDuration(200);
            hideAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // When hideAnim finishes, the delete views are removed through the same path
                    // operButton uses.
                    hideViews();
                }
            });
        }
    }

    /**
     * hideViews undoes showDeleteBtns: it sets visible rows back to GONE without animation and
     * clears every item's show flag.
     */
    public void hideViews() {
        int count = datas.size();
        for (int i = 0; i < count; i++) {
            View delBtn = lv_collect.findViewWithTag(i);
            if (delBtn != null) {
                ImageButton btn_delete = (ImageButton) delBtn.findViewById(R.id.btn_delete);
                // Rows already GONE are skipped, so calling this twice is harmless.
                if (btn_delete != null && delBtn.getVisibility() == View.VISIBLE) {
                    delBtn.setVisibility(View.GONE);
                    btn_delete.setVisibility(View.GONE);
                }
            }
        }

        for (MyCollect mc : datas) {//遍历列表设为false
            mc.setShow(false);
        }
        adapter.notifyDataSetChanged();


    }

    public void hideInputWindow() {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // The token comes from the focused view, which is the search field when this runs from the
        // search action.
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Only clearing the field triggers a request, and that request has no name filter, so the
        // full list comes back; typing non-empty text waits for the search action.
        if (TextUtils.isEmpty(s)) {
            searchName = "";
            loadData();
        }

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed runs first and the keyboard is closed after it, using the search
        // field's window.
        KeyBoardUtils.closeKeybord(et_search, this);
    }
}
