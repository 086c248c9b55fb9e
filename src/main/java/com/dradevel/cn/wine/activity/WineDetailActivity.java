/*
 * Shows one wine's details. onCreate reads the "wid" extra and calls initData, which fetches the
 * wine from the server, parses it into the data field and then calls initView to fill the labels,
 * publisher card, HTML description and image carousel. The carousel pairs MyViewPagerAdapter,
 * which reports a huge page count and maps each position back into the image list by modulo, with
 * a row of dot indicators that onPageScrolled keeps in step. Apart from the back button, every
 * click and page listener is attached during initView, so those handlers run only once data has
 * been set. A successful collect shows a popup that a background thread asks the handler to
 * dismiss three seconds later.
 */
package com.dradevel.cn.wine.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quavazo.circledimageview.CircledImageView;
import com.dradevel.cn.R;
import com.dradevel.cn.activity.BaseNewActivity;
import com.dradevel.cn.activity.ChatActivity;
import com.dradevel.cn.activity.HomeActivity;
import com.dradevel.cn.activity.LoginActivity;
import com.dradevel.cn.demand.activity.DemandInfoActivity;
import com.dradevel.cn.demand.activity.FullScreenImageActivity;
import com.dradevel.cn.demand.activity.FullScreenOneImageActivity;
import com.dradevel.cn.entity.AppMsgEntity;
import com.dradevel.cn.entity.ImageEntitiy;
import com.dradevel.cn.entity.UserInfo;
import com.dradevel.cn.entity.WineDetailStyle;
import com.dradevel.cn.utils.ApplicationUtils;
import com.dradevel.cn.utils.CollectionUtils;
import com.dradevel.cn.utils.DemandUtils;
import com.dradevel.cn.utils.DensityUtil;
import com.dradevel.cn.utils.DoCacheUtil;
import com.dradevel.cn.utils.HTextUtils;
import com.dradevel.cn.utils.ImageLoaderUtils;
import com.dradevel.cn.utils.ParserUtils;
import com.dradevel.cn.utils.RemoteLoginUtil;
import com.dradevel.cn.utils.SharePop;
import com.dradevel.cn.utils.ShowCommonPopUtil;
import com.dradevel.cn.utils.ToastUtils;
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

/**
 * 酒品详情
 */
public class WineDetailActivity extends BaseNewActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * Right-hand header icons: made visible in onCreate, but given click listeners only in
     * initView.
     */
    private ImageView shareBtn;
    private ImageView collectBtn;
    private TextView contactSupporter;


    private ViewPager wineDetailViewPager;


    private LinearLayout wine_detail_supporter_parent;
    private TextView wine_details_info;
    private WebView wine_webView;
    private RatingBar myRatingBar;
    private CircledImageView userIcon;
    private ImageView wine_detail_info_img;

    /**
     * One indicator per carousel image; the disabled dot marks the image currently shown.
     */
    private ImageView[] dots;

    private DoCacheUtil doCache;

    /**
     * Static handle on the live instance, set in onCreate and cleared in onDestroy.
     */
    public static WineDetailActivity me;

    /**
     * Index into the real image list, 0 to size-1, of the dot currently marked as selected.
     */
    private int currIndex = 0;
    /**
     * Image paths in server order, filled by initViewPager and handed by reference to the adapter
     * and from there to the full-screen intent.
     */
    private ArrayList<String> urls = new ArrayList<String>();

    /**
     * Path of the first entry of the response's "image" array, used as the share entry's picture;
     * stays empty when that entry is missing or null.
     */
    private String shareImg = "";

    /**
     * 1 once the wine is collected, 0 otherwise; seeded from the response, set to 1 by
     * collectSuccess and back to 0 by removeCollect. onClick only sends an add request while it is
     * 0.
     */
    private int collected = 0;

    /**
     * Wine id from the launching intent; used in the detail URL, the collect request and the share
     * entry.
     */
    private String wid;
    private AsyncHttpClient client;
    /**
     * Parsed detail response; null until initData gets code 0, and everything after initView reads
     * it.
     */
    private WineDetailStyle data;
    private View backView;
    private List<View> mList;
    /**
     * Cached login info, null when nobody is logged in; reread on the chat click.
     */
    private UserInfo currentUserInfo;
    /**
     * Success popup created by collectSuccess and dismissed later by the handler.
     */
    private PopupWindow collectPopWindow;

    /**
     * Created while the activity is constructed on the main thread, so its messages are handled
     * there and may touch the popup.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // What 1 is sent only by collectSuccess's timer thread, three seconds after the popup
            // appears.
            if (msg.what == 1) {
                if (collectPopWindow != null) {
                    
                    if (collectPopWindow.isShowing()) {
                        collectPopWindow.dismiss();
                    }
                   
                    
                }
            }
            super.handleMessage(msg);
        }
        
    };




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_wine_details);
        
        // Published before any network work so other code can reach this screen while it is alive.
        me = this;

        currentUserInfo = (UserInfo) DoCacheUtil.get(this)
                .getAsObject("userInfo");

        wineDetailViewPager = (ViewPager)findViewById(R.id.search_mine_viewpager);
        backView = findViewById(R.id.common_head_back_btn);
        backView.setOnClickListener(this);


        shareBtn = (ImageView) findViewById(R.id.common_head_right_btn1);
        collectBtn = (ImageView) findViewById(R.id.common_head_right_btn2);
        contactSupporter = (TextView) findViewById(R.id.wine_detail_contact_supported_btn);

        TextView headerText = (TextView) findViewById(R.id.common_head_title);

        wine_detail_supporter_parent = (LinearLayout) findViewById(R.id.wine_detail_supporter_parent);
        wine_details_info = (TextView) findViewById(R.id.wine_details_info);


        wine_webView = (WebView) findViewById(R.id.wine_detail_h5);

        if(shareBtn!=null)
            shareBtn.setVisibility(View.VISIBLE);
        if (collectBtn != null)
            collectBtn.setVisibility(View.VISIBLE);

        if (headerText != null) {
            headerText.setText("酒款详情");
        }

        // May be null if the extra is absent; initData then builds its URL with the text "null".
        wid = getIntent().getStringExtra("wid");
        // One client shared by the detail load and the add-collect request.
        client = new AsyncHttpClient();
        doCache = DoCacheUtil.get(this);
        // Called last so every view field is already bound when the response callback reaches
        // initView.
        initData();
    }


    /**
     * 把小圆点加到页面上
     *
     * @param length
     */
    public void initDots(int length) {
        // Dots are appended to this container; length must be at least 1 because dots[0] is
        // touched below, which initView ensures by only calling this with a non-empty image list.
        LinearLayout dotsParent = (LinearLayout) findViewById(R.id.search_wine_dots_parent);
        dots = new ImageView[length];
        for (int i = 0; i < length; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.dot));
            // 设置每个小圆点距离左边的间距
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // 13 dp gap to the left of each dot, converted to pixels for the current density.
            layoutParams.leftMargin = DensityUtil.dip2px(this, 13.0F);
            dotsParent.addView(imageView, layoutParams);

            dots[i] = imageView;
            dots[i].setEnabled(true);
            dots[i].setOnClickListener(this);
            // The tag holds the dot's image index.
            dots[i].setTag(i);
        }

        // The first image starts selected, matching the pager's start position set in
        // initViewPager.
        currIndex = 0;
        dots[currIndex].setEnabled(false);
    }


    public void initViewPager() {
        // Dot count equals image count, so a dot index and an image index are the same thing.
        initDots(data.getParentImage().size());
        for (ImageEntitiy imageEntitiy : data.getParentImage()) {
            urls.add(imageEntitiy.getPath());
        }
        MyViewPagerAdapter adapter = new MyViewPagerAdapter(urls, this);
        wineDetailViewPager.setAdapter(adapter);
        // Start far into the virtual range at a multiple of the image count, so position % size is
        // 0 and the user can also swipe left. With 3 images the pager opens at 3000, 3000 % 3 = 0
        // shows the first image, and one swipe back to 2999 gives 2, the last image.
        wineDetailViewPager.setCurrentItem(data.getParentImage().size() * 1000);
        wineDetailViewPager.setOnPageChangeListener(this);
    }


    /*
     * view点击事件
     */
    @Override
    public void onClick(final View view) {
        // Created per click so the login check reflects the current cached state.
        UserUtils userUtils = new UserUtils(this);


        switch (view.getId()) {
            case R.id.wine_detail_supporter_parent:
                // 发布人微场
                if (data != null && data.getUser_data() != null && data.getUser_data().getId() != null) {
                    Intent intent = new Intent(WineDetailActivity.this,
                            DemandInfoActivity.class);
                    intent.putExtra("oid", data.getUser_data().getId());
                    startActivity(intent);
                } else {
                    showToast("用户信息错误");
                }
                break;
            case R.id.wine_detail_contact_supported_btn:
                // 即时聊天

                if (userUtils.checkLogin()) {
                    // Read again here: the user may have logged in since this screen opened.
                    currentUserInfo = (UserInfo) doCache.getAsObject("userInfo");
                    // The chat target is the current user's hx_pre value with the publisher's id
                    // appended.
                    Intent intent = new Intent(WineDetailActivity.this,
                            ChatActivity.class);
                    intent.putExtra("userId", currentUserInfo.getHx_pre() + data.getUser_data().getId());

                    startActivity(intent);
                } else {
                    // A logged-out user is sent to the login screen instead of the chat.
                    Intent intent = new Intent(WineDetailActivity.this,
                            LoginActivity.class);
                    startActivity(intent);

                }

                break;
            case R.id.common_head_back_btn:
                // 返回

                if (ApplicationUtils.is_adv) {
                    // With ApplicationUtils.is_adv set, leaving goes to HomeActivity instead of
                    // simply closing, the same rule onBackPressed applies.
                    toHome();
                } else {
                    finish();
                }


                break;
            case R.id.common_head_right_btn1:
                // 分享
                shareInfo(view);
                break;
            case R.id.common_head_right_btn2:
                // 收藏
                if (!userUtils.checkLogin()) {
                    showToast("您还未登录");
                    return;
                }
                // While collected is 1 a tap here does nothing.
                if (collected == 0) {
                    addCollect(view);
                }

                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Mirrors the header back button so both exits behave alike.
        if (ApplicationUtils.is_adv) {
            toHome();
        } else {
            finish();
        }
    }

    /**
     * Starts HomeActivity first, then finishes this screen.
     */
    private void toHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Posts the user's id, key and the wine id as form fields; view is the tapped button, later
     * used as the popup anchor.
     */
    private void addCollect(final View view) {
        UserUtils userUtils = new UserUtils(this);
        if (!userUtils.checkLogin()) {
            showToast("请先登录");
            return;
        }
        String url = UrlFactory.ADD_COLLECT;
        String id = userUtils.getId();
        String key = userUtils.getKey();
        RequestParams params = new RequestParams();
        params.put("id", id);
        params.put("key", key);
        params.put("wine_id", wid);
        // The logged URL leaves out the key.
        Log.i("msg", url + "?id=" + id + "&wine_id=" + wid);
        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                // Decoded with the platform default charset.
                String result = new String(responseBody);
                // Only a reply that ParserUtils accepts as OK switches the button to collected.
                if (ParserUtils.isOK(result)) {
                    collectSuccess(view);
                }

                // Code 99 is handled separately from the OK check and hands over to the
                // remote-login handling.
                if (99 == ParserUtils.getCode(result)) {
                    new RemoteLoginUtil().remoteLoginToDo(
                            WineDetailActivity.this);
                }
            }

            // A network failure is silent and the button stays as it was.
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {

            }
        });
    }


    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        // Maps the virtual page number back to an image index; with 3 images, position 3001 gives
        // 1. position is the leftmost visible page, so during a drag the dot follows that page.
        int truePosition = position % data.getParentImage().size();
        setCurDot(truePosition);
        currIndex = truePosition;
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 设置当前的引导页
     */
    public void setCurDot(int position) {
        // Out-of-range indices and the already-selected index change nothing; otherwise the new
        // dot is disabled and the old one re-enabled.
        if (position < 0 || position > data.getParentImage().size() - 1 || currIndex == position) {
            return;
        }
        dots[position].setEnabled(false);
        dots[currIndex].setEnabled(true);
        currIndex = position;
    }

    /**
     * The cached user, possibly null, goes into the URL builder along with the wine id.
     */
    public void initData() {
        UserInfo userInfo = (UserInfo) doCache
                .getAsObject("userInfo");
        String url = UrlFactory.wineDetails(userInfo, wid + "");
        client.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                String result = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getInt and getString throw JSONException when the field is absent, which
                    // lands in the catch below with nothing shown.
                    int errorCode = jsonObject.getInt("code");
                    String msg = jsonObject.getString("msg");
                    switch (errorCode) {

                        case 0: {
                            // 数据获取成功
                            data = JSON.parseObject(
                                    jsonObject.getString("data"),
                                    WineDetailStyle.class);
                            // collected is only taken from a non-null parse result, else it keeps
                            // its previous value.
                            if (data != null) {
                                collected = data.getCollected();
                            }

                            Log.i("msg", String.valueOf(data));
                            // The first image path is read from the raw JSON; isNull(0) is also
                            // true for an empty array, so shareImg then stays empty. A missing
                            // "image" key throws and skips initView.
                            JSONArray jsonArr = jsonObject.getJSONObject("data").getJSONArray("image");
                            if (!jsonArr.isNull(0)) {
                                JSONObject object = jsonArr.getJSONObject(0);
                                shareImg = object.getString("path");
                            }
                            // The views are filled only on code 0.
                            initView();
                        }
                        break;
                        // Code 99 hands over to the remote-login handling instead of filling the
                        // views.
                        case 99://登录信息失效
                            new RemoteLoginUtil().remoteLoginToDo(WineDetailActivity.this);
                            break;
                        // Any other code leaves the screen unfilled.
                        default: {
                            // 数据获取失败
                        }
                        break;
                    }
                } catch (JSONException e) {
                    // Malformed JSON leaves the screen unfilled.
                    e.printStackTrace();
                }

            }

            // Network errors are ignored, so the screen stays unfilled.
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {

            }
        });
    }

    public void initView() {
        // Without a code the identifier falls back to "0000" plus the wine id, e.g. id 12 shows as
        // 000012.
        if (data.getCode() != null) {
            ((TextView) findViewById(R.id.wine_details_identifier))
                    .setText("编号： " + data.getCode());
        } else {
            ((TextView) findViewById(R.id.wine_details_identifier))
                    .setText("编号： " + "0000" + data.getId());
        }
        // The carousel is built only when images exist, keeping initDots' dots[0] valid and the
        // adapter's modulo away from zero.
        if (!CollectionUtils.isEmpty(data.getParentImage())) {
            initViewPager();
        }
        if (!TextUtils.isEmpty(data.getVariety())) {
            ((TextView) findViewById(R.id.putao)).setText(data.getVariety());
        }
        if (!TextUtils.isEmpty(data.getChinese_name())) {
            ((TextView) findViewById(R.id.wine_details_name)).setText(data.getChinese_name());
        }
        if (!TextUtils.isEmpty(data.getForeign_name())) {
            ((TextView) findViewById(R.id.wine_details_truename)).setText(data.getForeign_name());
        }
        if (!TextUtils.isEmpty(data.getProduce_country())) {
            ((TextView) findViewById(R.id.produce_country)).setText(data.getProduce_country());
        }
        if (!TextUtils.isEmpty(data.getProduce_area())) {
            ((TextView) findViewById(R.id.produce_area)).setText(data.getProduce_area());
        }
        // Both parts are needed; they are joined as wine-type.
        if (data.getCategory_wine() != null && data.getCategory_type() != null) {
            ((TextView) findViewById(R.id.category)).setText(data.getCategory_wine() + "-" + data.getCategory_type());
        }
        if (!TextUtils.isEmpty(data.getWineries())) {
            ((TextView) findViewById(R.id.wineries)).setText(data.getWineries());
        }
        // The deal count is followed by a count-unit character.
        if (!TextUtils.isEmpty(data.getDeal_num())) {
            ((TextView) findViewById(R.id.deal_num)).setText(data.getDeal_num() + "笔");
        }
        if (!TextUtils.isEmpty(data.getLocationStr())) {
            ((TextView) findViewById(R.id.supply_location)).setText(data.getLocationStr());
        }
        if (data.getUser_data() != null) {
            ((TextView) findViewById(R.id.user_name)).setText(data.getUser_data().getName());
            ((TextView) findViewById(R.id.user_company_name)).setText(data.getUser_data().getCname());
            ((TextView) findViewById(R.id.user_deal_num)).setText("成交" + data.getUser_data().getDeal_num() + "笔");
            myRatingBar = (RatingBar) findViewById(R.id.wine_detail_grade);
            if (data.getUser_data().getScore() != null) {
                // The server score is converted by DemandUtils.setScore and the same value feeds
                // the rating bar and the text label.
                float rate = DemandUtils.setScore(data.getUser_data().getScore());
                myRatingBar.setRating(rate);
                ((TextView) findViewById(R.id.user_score)).setText(rate + "");
            }
        }
        ((TextView) findViewById(R.id.collect)).setText(data.getCollect());
        // The detail text is shown here as plain text and below as HTML in the web view.
        wine_details_info.setText(data.getDetail());

        // The VIP badge is hidden for the exact string "0" and when there is no publisher data.
        // Any other value, including null, shows it.
        if (data.getUser_data() == null || "0".equals(data.getUser_data().getVip())) {
            findViewById(R.id.user_vip).setVisibility(View.GONE);
        } else {
            findViewById(R.id.user_vip).setVisibility(View.VISIBLE);
        }
        // Only the exact value "男" picks the man icon; any other value or a missing publisher
        // shows the woman icon.
        if (data.getUser_data() != null && "男".equals(data.getUser_data().getSex())) {
            ((ImageView) findViewById(R.id.user_sex)).setImageResource(R.drawable.man);
        } else {
            ((ImageView) findViewById(R.id.user_sex)).setImageResource(R.drawable.woman);
        }

        userIcon = (CircledImageView) findViewById(R.id.user_icon);
        userIcon.setOval(true);
        // With no publisher data the avatar loader gets a null path.
        ImageLoaderUtils.getIntance().displayImage(data.getUser_data() == null ? null : data.getUser_data().getAvatar(), userIcon);


        // Any collected value other than 1 or 0 leaves the layout's default icon.
        if (data.getCollected() == 1) { // 1 已收藏 0 未被被收藏
            collectBtn.setImageResource(R.drawable.collected_star);
        } else if (data.getCollected() == 0) {
            collectBtn.setImageResource(R.drawable.common_collect);
        }

        // 事件监听
        if (contactSupporter != null)
            contactSupporter.setOnClickListener(this);
        // Attached only now, so these handlers can assume data is set.
        wine_detail_supporter_parent.setOnClickListener(this);
        collectBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);

        // 如果是发布人本人，隐藏联系按钮
        UserUtils userUtils = new UserUtils(this);
        // The publisher viewing their own wine cannot contact themselves, and a wine without
        // publisher data has no one to contact, so the contact button is hidden.
        if (data.getUser_data() == null || userUtils.getId().equals(data.getUser_data().getId())) {
            contactSupporter.setVisibility(View.GONE);
        }

        ImageView wine_detail_info_img = (ImageView) findViewById(R.id.wine_detail_info_img);
        // The wine's default image fills the info image view.
        ImageLoaderUtils.getIntance().displayImage(data.getDefault_image(), wine_detail_info_img);

        // JavaScript is enabled so scripts inside the description HTML can run.
        wine_webView.getSettings().setJavaScriptEnabled(true);
        // Loaded from the description string with no base URL.
        wine_webView.loadDataWithBaseURL(null, data.getDetail(), "text/html", "utf-8", null);
        wine_webView.setWebViewClient(new WebViewClient() {
            // Returning true stops the WebView from navigating to any link tapped in the
            // description; the tap is swallowed.
            @Override
            public boolean shouldOverrideUrlLoading(WebView webview, final String url) {
                return true;
            }
        });
        // Single-column layout, wide viewport and overview mode together scale the HTML to the
        // screen width.
        wine_webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        wine_webView.getSettings().setUseWideViewPort(true);
        wine_webView.getSettings().setLoadWithOverviewMode(true);
        //滚动条覆盖在内容之上
        wine_webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
    }

    /**
     * 分享
     */
    public void shareInfo(View v) {
        // Sharing needs both a wine id and a share URL; otherwise the tap does nothing.
        if (!TextUtils.isEmpty(wid) && !TextUtils.isEmpty(data.getShare_url())) {
            AppMsgEntity entity = new AppMsgEntity();
            entity.setMsg_type(1);
            entity.setId(wid);
            entity.setWine_img(shareImg);


            entity.setWine_name(data.getChinese_name());
            // 描述
            String desc = DemandUtils.showWineListDemo(data.getProduce_country(), data.getProduce_area(), data.getCategory_wine(), data.getCategory_type(), data.getVariety(), data.getWineries());
            // The same description string is put in the entry and passed to SharePop.
            entity.setWine_desc(desc);
            String url;
            // A share_url that is not a website gets UrlFactory.baseUrl in front; a full website
            // address is used as it is.
            if (!HTextUtils.isWebSite(data.getShare_url())) {  //判断是否分享的是一个URL
                url = UrlFactory.baseUrl + data.getShare_url();
            } else {
                url = data.getShare_url();
            }

            // The last argument is the first carousel image path, or null when there are no
            // images.
            new SharePop(this, v,
                    entity, desc, data.getChinese_name(), url, CollectionUtils.isEmpty(data.getParentImage()) ? null : data.getParentImage().get(0).getPath());

        }
    }

    public void collectSuccess(final View view) {

        // The star icon is set and clicks turned off, so later taps no longer reach onClick.
        collectBtn.setImageResource(R.drawable.collected_star);
        collectBtn.setClickable(false);
        // The popup is centred on the screen, using the tapped view only to reach its window.
        collectPopWindow = new ShowCommonPopUtil(this).getShowCorrectOrFlasePop(view, true, "收藏成功");
        collectPopWindow.showAtLocation(view, Gravity.CENTER,0,0);

        // Kept in step with the icon so onClick's collected check blocks repeat requests.
        collected = 1;
        
        // Sleeping on a separate thread keeps the main thread free during the three-second delay.
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The message is obtained from the handler so sendToTarget delivers it to that
                // handler on the main thread.
                Message message  = handler.obtainMessage();
                message.what = 1;
                message.sendToTarget();
            }
        }).start();
    }

    /**
     * Sends the user's id, key and the wine id as collect_id in a GET query built by
     * UrlFactory.formatUrl.
     */
    public void removeCollect() {
        Map<String, Object> params = new HashMap<String, Object>();
        UserUtils userUtils = new UserUtils(this);
        params.put("id", userUtils.getId());
        params.put("key", userUtils.getKey());
        params.put("collect_id", data.getId());
        String url = UrlFactory.formatUrl(UrlFactory.DEL_COLLECT,
                params);
        // This request uses its own client, not the shared field.
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                String str = new String(responseBody);
                if (ParserUtils.isOK(str)) {
                    // On success the outline icon comes back and collected returns to 0.
                    collectBtn.setImageResource(R.drawable.common_collect);
                    collected = 0;
                }
                // The server's message is shown whether or not the removal succeeded.
                ToastUtils.show(WineDetailActivity.this, ParserUtils.getMsg(str));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                // A network failure shows a fixed network-error toast.
                ToastUtils.show(WineDetailActivity.this, "网络异常");
            }
        });
    }

    /**
     * Builds every page fresh from the url list instead of reusing views.
     */
    class MyViewPagerAdapter extends PagerAdapter {
        // 上下文
        private Context context;
        private ArrayList<String> urls;

        public MyViewPagerAdapter(ArrayList<String> urls, Context context) {

            this.urls = urls;
            this.context = context;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // A virtual position reduced to an image index; for a negative remainder the next line
            // adds the size, e.g. -1 % 3 = -1 becomes 2.
            int index = position % urls.size();
            final int truePosition = index < 0 ? index + urls.size() : index;

            // 这里没有从集合中获取数据，而是在这里自己填充item中的内容
            View v = View.inflate(context, R.layout.item_imageview, null);
            // The page view is tagged with its real image index.
            v.setTag(truePosition);
            final ImageView imageView = (ImageView) v.findViewById(R.id.item_inner_imageview);
            ImageLoaderUtils.getIntance().displayImage(urls.get(truePosition), imageView);
            ViewParent vp = v.getParent();// 取出父控件
            if (vp != null) {
                ViewGroup parent = (ViewGroup) vp;
                // 把子view从父控件中移除
                parent.removeView(v);
            }

            // A tap opens a full-screen viewer, passing the image's on-screen position and size
            // plus the current index.
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // 四个坐标点分别是图片在屏幕中x,y坐标,宽度和高度
                    int[] location = new int[2];

                    imageView.getLocationOnScreen(location);
                    intent.putExtra("locationX", location[0]);
                    intent.putExtra("locationY", location[1]);

                    intent.putExtra("width", imageView.getWidth());
                    intent.putExtra("height", imageView.getHeight());

                    // 当前位置
                    intent.putExtra("currentPosition", truePosition);

                    // One image goes to the single-image viewer as "url"; more than one sends the
                    // whole list.
                    if (urls.size() == 1) {
                        intent.putExtra("url", urls.get(0));

                        intent.setClass(WineDetailActivity.this,FullScreenOneImageActivity.class);
                    } else {
                        intent.putStringArrayListExtra("urls",urls);
                        intent.setClass(WineDetailActivity.this,FullScreenImageActivity.class);
                    }

                    // context is this activity, so the viewer is started from it.
                    context.startActivity(intent);
                }
            });
            // The view is both added and returned as the page key, which isViewFromObject compares
            // by identity.
            container.addView(v);
            return v;
        }

        @Override
        public int getCount() {
            //这里设置成最大值Integer.MAX_VALUE，这样就可以实现无限轮播了，要实现无限轮播，
            //只要在返回的item布局的时候对position值进行处理就好，这里我设置了它的最大值，
            //那么滑动的时候position增加，这样就会无限提供item布局了        
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity check against the view returned by instantiateItem.
            return view == object;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so the static handle no longer points at a destroyed screen.
        me = null;
    }
}
