/*
 * Shows one event, identified by the "aid" intent extra, fetched from the ACTION_DETAIL endpoint.
 * onCreate binds the header and body views and then starts the request. handleResult fills the
 * text fields, sets up the apply button, builds an endless image carousel with indicator dots and
 * renders the HTML detail, then enables sharing. Tapping apply runs joinAction, which opens login
 * or calls ACTION_JOIN. A successful join shows a confirmation popup and disables the button. A
 * response code of 99 from either request hands off to RemoteLoginUtil.
 */
package com.dradevel.cn.wine.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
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
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dradevel.cn.R;
import com.dradevel.cn.activity.BaseNewActivity;
import com.dradevel.cn.activity.HomeActivity;
import com.dradevel.cn.activity.LoginActivity;
import com.dradevel.cn.demand.activity.FullScreenImageActivity;
import com.dradevel.cn.demand.activity.FullScreenOneImageActivity;
import com.dradevel.cn.entity.ActionDetail;
import com.dradevel.cn.entity.ActionImage;
import com.dradevel.cn.entity.AppMsgEntity;
import com.dradevel.cn.utils.ApplicationUtils;
import com.dradevel.cn.utils.CollectionUtils;
import com.dradevel.cn.utils.DemandUtils;
import com.dradevel.cn.utils.DensityUtil;
import com.dradevel.cn.utils.HTextUtils;
import com.dradevel.cn.utils.ImageLoaderUtils;
import com.dradevel.cn.utils.ParserUtils;
import com.dradevel.cn.utils.RemoteLoginUtil;
import com.dradevel.cn.utils.SharePop;
import com.dradevel.cn.utils.UrlFactory;
import com.dradevel.cn.utils.UserUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class EventDetailActivity extends BaseNewActivity implements View.OnClickListener, ViewPager.OnPageChangeListener{

	private ViewPager wineViewPager;
	/**
	 * One dot per event image, where the array index equals the carousel position modulo the image
	 * count.
	 */
	private ImageView[] dots;
	private TextView tv_city, tv_activity_time, tv_address, tv_end_time, tv_fee, tv_detail, headerText, act_name;
	private ImageView share_btn, iv_image;
	private TextView enent_apply_btn;
	private WebView activity_detail_h5;
	/**
	 * Stays null until a detail response is parsed; shareInfo, onPageScrolled and setCurDot all
	 * read it.
	 */
	private ActionDetail data;
	/**
	 * When null, loadData sends no request, so the screen keeps its layout defaults.
	 */
	private String aid;
	/**
	 * Index of the dot currently shown as selected. Selected dots are disabled and all others are
	 * enabled.
	 */
	private int currIndex = 0;
	/**
	 * Static handle to the live instance, set in onCreate and cleared in onDestroy.
	 */
	public static EventDetailActivity me;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_events_details);
		aid = getIntent().getStringExtra("aid");
		me = this;
		// The views must be bound before initData starts the request, because the response
		// callback writes straight into them.
		initFocus();
		initView();
		initData();
	}

	private void setListener() {
		enent_apply_btn.setOnClickListener(this);
	}

	private void initView() {
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_activity_time = (TextView) findViewById(R.id.tv_activity_time);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_end_time = (TextView) findViewById(R.id.tv_end_time);
		tv_fee = (TextView) findViewById(R.id.tv_fee);
		tv_detail = (TextView) findViewById(R.id.tv_detail);
		iv_image = (ImageView) findViewById(R.id.iv_image);
		enent_apply_btn = (TextView) findViewById(R.id.enent_apply_btn);
		act_name = (TextView) findViewById(R.id.activity_name);
		activity_detail_h5 = (WebView) findViewById(R.id.activity_detail_h5);
	}

	private void initData() {
		loadData();
	}

	private void loadData() {
		UserUtils userUtils = new UserUtils(this);
		AsyncHttpClient client = new AsyncHttpClient();
		// The id and key credentials go into the query only for a logged-in user, while aid is
		// always sent. The response reaches handleResult on success; a failure shows a toast.
		if(aid != null) {
			Map<String, Object> params = new HashMap<String, Object>();
			if(userUtils.checkLogin()){
				params.put("id", userUtils.getId());
				params.put("key", userUtils.getKey());
			}
			params.put("aid", aid);
			String url = UrlFactory.formatUrl(UrlFactory.ACTION_DETAIL, params);
			client.get(url, new AsyncHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					// The body is decoded with the platform default charset.
					String result = new String(responseBody);
					handleResult(result);
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					showToast("您的网络不给力，请稍后重试");
				}
			});
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	protected void handleResult(String json) {
		Log.i("msg", json);
		//加上过期用户重新登录的判断
		if(ParserUtils.getCode(json) == 99) {
			new RemoteLoginUtil().remoteLoginToDo(this);
		}else{
			if(ParserUtils.isOK(json)) {
				// The apply listener is attached only after a successful response, so tapping the
				// button earlier does nothing.
				enent_apply_btn.setOnClickListener(this);
				try {
					// Only the "data" object is mapped onto ActionDetail, using fastjson.
					JSONObject jsonData = new JSONObject(json).getJSONObject("data");
					data = JSON.parseObject(jsonData.toString(), ActionDetail.class);
					if(data != null) {
						contentText = data.getName();
						String city = data.getProvince_name();
						// The city is appended only when it differs from the province. For
						// example, province "A" with city "B" shows "A B", while "A" with "A"
						// shows just "A".
						if(!data.getProvince_name().equals(data.getCity_name())){
							city += " " + data.getCity_name();
						}
						tv_city.setText("活动城市："+city);
						tv_activity_time.setText("活动时间：" + data.getStart_time());
						if(data.getStart_time() != null) {
							String time = data.getStart_time();
							tv_activity_time.setText("活动时间：" + time);
						}
						tv_address.setText("活动地址："+ data.getAddress());
						// With no deadline, the end-time view keeps its layout text.
						if(data.getDeadline() != null) {
							String time = data.getDeadline();
							tv_end_time.setText("截止时间：" + time);
						}
						tv_fee.setText("报名费用：" + data.getCost());
						tv_detail.setText(data.getDetail());
						act_name.setText(data.getName());
						// join 0 means not yet joined. The button stays usable only for the two
						// open status strings; any other status dims it and turns clicking off.
						// The earlier setOnClickListener made it clickable, so the explicit
						// setClickable(false) is what blocks taps.
						if(data.getJoin() == 0){
							enent_apply_btn.setText("我要报名");
							if("报名中".equals(data.getStatus()) || "我要报名".equals(data.getStatus())){
								enent_apply_btn.setClickable(true);
							}else{
								enent_apply_btn.setClickable(false);
								enent_apply_btn.setAlpha(0.5f);
							}
						}
						// join 1 means already joined. The button is dimmed and shows the server's
						// status text in place of the apply label.
						if(data.getJoin()==1){
							enent_apply_btn.setAlpha(0.5f);
							enent_apply_btn.setClickable(false);
							enent_apply_btn.setText(data.getStatus());
						}
						// The carousel and its dots are built only when images exist.
						if(!CollectionUtils.isEmpty(data.getImage())){
							initViewPager(data.getImage());
						}
						
						activity_detail_h5.getSettings().setJavaScriptEnabled(true);
						// The same detail string is shown as raw text in tv_detail and rendered as
						// HTML here, with no base URL.
						activity_detail_h5.loadDataWithBaseURL(null, data.getDetail(), "text/html", "utf-8", null);
						// 拦截页面内的链接跳转
						activity_detail_h5.setWebViewClient(new WebViewClient() {
					        // Returning true consumes every navigation, so links tapped inside the
					        // detail HTML never leave the page.
					        public boolean shouldOverrideUrlLoading(WebView view, String url) {
					            return true;
					        }
					    });
						// A single-column layout, a wide viewport and overview mode together fit
						// the HTML to the screen width.
						activity_detail_h5.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
						activity_detail_h5.getSettings().setUseWideViewPort(true);
						activity_detail_h5.getSettings().setLoadWithOverviewMode(true);
						
						//设置分享按钮功能
						share_btn.setOnClickListener(this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void initFocus() {
		share_btn = (ImageView) findViewById(R.id.common_head_right_btn1);
		View rightBtn2 = findViewById(R.id.common_head_right_btn2);
		wineViewPager = (ViewPager)findViewById(R.id.enent_detail_viewpager);
		headerText = (TextView) findViewById(R.id.common_head_title);
		// Header views are optional in the layout, hence the null checks before they are changed.
		if(headerText != null) {
			headerText.setText("活动详情");
		}
		if(share_btn != null) {
			share_btn.setVisibility(View.VISIBLE);
		}
		
		if(rightBtn2 != null) {
			rightBtn2.setVisibility(View.GONE);
		}
	}

	private String contentText;
	@Override
	public void onClick(View view) {
		// Indicator dots also use this listener, but their ids match no case, so taps on a dot
		// land in default.
		int id = view.getId();
		switch(id) {
			case R.id.enent_apply_btn:
				joinAction();
				break;
			/**
			 * 顶部标题栏按钮
			 * **/
			case R.id.common_head_back_btn:
				// When ApplicationUtils.is_adv is set, leaving goes through HomeActivity instead
				// of just finishing. onBackPressed applies the same rule.
				if(!ApplicationUtils.is_adv){
					finish();
				}else{
					toHome();
				}
				break;
			case R.id.common_head_right_btn1:
				shareInfo(view);
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onBackPressed() {
		if(!ApplicationUtils.is_adv){
			finish();
		}else{
			toHome();
		}
	}
	
	private void toHome(){
		// Starts HomeActivity first and then finishes, so this screen is not left in the back
		// stack.
		Intent intent = new Intent(this,HomeActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * 分享活动
	 * @param currentView
	 */
	private void shareInfo(View currentView){
		// Sharing is skipped when either the event id or the share URL is empty.
		if(!TextUtils.isEmpty(aid) && !TextUtils.isEmpty(data.getShare_url())) {
			AppMsgEntity msgEntity = new AppMsgEntity();
			msgEntity.setMsg_type(2);
			msgEntity.setId(aid);
			// The first image path serves as the share thumbnail, or null when the event has no
			// images.
			String image = CollectionUtils.isEmpty(data.getImage()) ? null : data.getImage().get(0).getPath();
			msgEntity.setActive_img(image);
			String shareUrl;
			// A share_url that is not a full web address is treated as relative and prefixed with
			// UrlFactory.baseUrl.
			if (!HTextUtils.isWebSite(data.getShare_url())) {
				shareUrl = UrlFactory.baseUrl + data.getShare_url();
			} else {
				shareUrl = data.getShare_url();
			}
			// The description passed to SharePop is the summary built by showAction.
			new SharePop(this, currentView, msgEntity,showAction(data), data.getName(), shareUrl, image);
		}
		
	}
	
	private void joinAction() {
		UserUtils utils = new UserUtils(this);
		// A logged-out user is sent to LoginActivity and no request is made. The failure callback
		// below is empty, so a network error leaves the button unchanged.
		if(!utils.checkLogin()) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}else{
			AsyncHttpClient client = new AsyncHttpClient();
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("id", utils.getId());
			params.put("key", utils.getKey());
			if(!TextUtils.isEmpty(aid)) {
				params.put("aid", aid);
			}
			String url = UrlFactory.formatUrl(UrlFactory.ACTION_JOIN, params);
			client.get(url, new AsyncHttpResponseHandler(){
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String result = new String(responseBody);
					handleJoinResult(result);
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					
				}
			});
		}
	}

	public void showPopWindow() {
		View view = View.inflate(this, R.layout.popup_enent_apply_confirm, null);
		// A centered confirmation popup anchored to the header view. It does not take focus, and
		// the window behind it is dimmed to 0.5 alpha while it shows.
		final PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawable(new BitmapDrawable());// 设置popupWindow背景
		window.setFocusable(false);// 不获取焦点

		window.setContentView(view);
		window.showAtLocation(headerText, Gravity.CENTER, 0, 0);
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				// Every dismissal, including the one from the confirm button, restores full
				// background alpha.
				backgroundAlpha(1f);
			}
		});
		backgroundAlpha(0.5f);
		TextView confirmBtn = (TextView) view.findViewById(R.id.event_apply_cofirm_btn);
		TextView show_content_text_id = (TextView) view.findViewById(R.id.show_content_text_id);
		show_content_text_id.setText("恭喜您报名成功，请及时关注活动状态");
		if (confirmBtn != null) {
			confirmBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (window != null && window.isShowing()) {
						window.dismiss();
					}
				}
			});
		}
	}
	
	/**
	 * Handles the join response. On success the button is set to the joined state for good: it is
	 * dimmed, made unclickable and its listener removed, so no further taps reach joinAction.
	 */
	private void handleJoinResult(String json) {
		Log.i("msg", json);
		if(ParserUtils.getCode(json) == 99) {
			new RemoteLoginUtil().remoteLoginToDo(this);
		}else if(ParserUtils.isOK(json)) {
			showPopWindow();
			enent_apply_btn.setText("已报名");
			enent_apply_btn.setTextColor(getResources().getColor(R.color.text_color1));
			enent_apply_btn.setClickable(false);
			enent_apply_btn.setOnClickListener(null);
			enent_apply_btn.setAlpha(0.5f);
		}
	}


	/**
	 * 初始化底部点
	 *
	 * @param length
	 */
	public void initDots(int length) {

		// Dots are appended to the parent, so each call adds length more views.
		LinearLayout dotsParent = (LinearLayout) findViewById(R.id.enent_detail_dots_parent);
		dots = new ImageView[length];

		// 循环取得小点图片
		for (int i = 0; i < length; i++) {
			LinearLayout.LayoutParams params;
			ImageView imageView = new ImageView(this);
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.dot));
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Each dot gets a 13dp left margin, converted to pixels.
			params.leftMargin = DensityUtil.dip2px(this, 13);
			dotsParent.addView(imageView, params);
			dots[i] = imageView;

			// 都设为未选中状态
			dots[i].setEnabled(true);

			//给每个小点设置监听
			dots[i].setOnClickListener(this);

			//设置位置tag，方便取出与当前位置对应
			dots[i].setTag(i);
		}

		// 设置当前默认的位置
		currIndex = 0;
		// Selects dot 0 by disabling it. This needs length of at least 1, which handleResult
		// ensures by checking that the image list is non-empty.
		dots[currIndex].setEnabled(false);
	}
	
	/**
	 * 为viewpager设置适配器，显示活动图片
	 * @param data
	 */
	public void initViewPager(List<ActionImage> data){
		this.initDots(data.size());
		ArrayList<String> urls = new ArrayList<String>();
		for (ActionImage image : data) {
			urls.add(image.getPath());
		}
		// The adapter reports Integer.MAX_VALUE pages and maps each position back to an image by
		// modulo.
		wineViewPager.setAdapter(new MyViewPagerAdapter(urls, this));
		//当前位置，因为后面要显示图片，所以要设置当前item
		wineViewPager.setCurrentItem(data.size() * 1000);// 图片数量的整数倍位置作为第一张图片出现
		// The start item is a multiple of the image count, so it maps to image 0 with a large
		// margin to swipe left. For example, 3 images start at item 3000, and 3000 % 3 = 0.
		wineViewPager.setOnPageChangeListener(this);
	}
	//内部类实现PagerAdapter(自定义ViewPager适配器)
	class MyViewPagerAdapter extends PagerAdapter{

		private ArrayList<String> urls;
		private Context context;

		public MyViewPagerAdapter(ArrayList<String> urls, Context context) {
			super();
			this.urls = urls;
			this.context = context;
		}

		@Override
		public int getCount() {
			// A very large count makes the pager seem endless; instantiateItem folds each position
			// onto the real list.
			return Integer.MAX_VALUE;
		}


		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Without a URL list the adapter cycles three placeholder images.
			int size = urls == null ? 3:urls.size();
			int truePosition = position % size;
			//position会越来越大，取余得到对应图片的位置
			if(truePosition < 0){
				truePosition += size;
			}
			final int itemPosition = truePosition;
			View view = View.inflate(context,R.layout.item_imageview, null);
			final ImageView imageView = (ImageView) view.findViewById(R.id.item_inner_imageview);

			if(urls != null){
				// Loads the image by URL through the shared ImageLoaderUtils instance.
				ImageLoaderUtils.getIntance().displayImage(urls.get(truePosition), imageView);
			}else{
				imageView.setImageResource(R.drawable.msg_user_def);
			}

			ViewParent parent = view.getParent();
			if(parent != null){
				ViewGroup gp = (ViewGroup) parent;
				gp.removeView(view);
			}

			// A tap opens a full-screen viewer and passes the image's on-screen position and size
			// plus its index. A single image opens FullScreenOneImageActivity with just its URL;
			// otherwise FullScreenImageActivity receives the whole list.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent  = new Intent();
					int[] positions = new int[2];
					imageView.getLocationOnScreen(positions);

					intent.putExtra("locationX",positions[0]);
					intent.putExtra("locationY",positions[1]);

					intent.putExtra("width",imageView.getWidth());
					intent.putExtra("height",imageView.getHeight());

					intent.putExtra("currentPosition",itemPosition);
					if(urls.size() == 1){
						intent.putExtra("url",urls.get(0));
						intent.setClass(EventDetailActivity.this, FullScreenOneImageActivity.class);
					}else{
						intent.putStringArrayListExtra("urls",urls);
						intent.setClass(EventDetailActivity.this, FullScreenImageActivity.class);
					}

					context.startActivity(intent);
				}
			});

			container.addView(view);

			return view;
		}


	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// Runs while the pager scrolls and maps the raw position to a dot index. For example,
		// position 3004 with 3 images gives dot 1.
		int truePosition = position % data.getImage().size();
		//设置点
		this.setCurDot(truePosition);
		currIndex = truePosition;
	}


	@Override
	public void onPageSelected(int position) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * 切换当前选中的点
	 * @param position
	 */
	public void setCurDot(int position) {
		// Ignores out-of-range indexes and the dot that is already selected, so the swap below
		// never disables and re-enables the same dot.
		if (position < 0 || position > data.getImage().size() - 1 || currIndex == position) {
			return;
		}
		// Swaps the states: the new dot is disabled to mark it selected, and the old one is
		// enabled again.
		dots[position].setEnabled(false);
		dots[currIndex].setEnabled(true);

		currIndex = position;
	}
	
	public boolean isInTime(String dateStr) {
		// Parses "yyyy-MM-dd HH:mm:ss" text and returns true when that moment is later than the
		// current time.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			date = format.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date.getTime() > System.currentTimeMillis();
	}
	
	/**
	 * 拼接分享用的活动描述：城市·开始时间·地址·费用
	 * @param data
	 * @return
	 */
	public String showAction(ActionDetail data) {
		String content;
		if (data == null) {
			content="";
		}else{
			// Joins city, start time and address with "·" after DemandUtils.format, skipping any
			// that come back empty, and then appends the cost as the last part. For example, city
			// "X", an empty start time, address "Y" and cost "50" give "X·Y·50".
			StringBuffer sb = new StringBuffer();
			String city = DemandUtils.format(data.getCity_name());
			if(!TextUtils.isEmpty(city)){
				sb.append(city + "·");
			}
			String startDate = DemandUtils.format(data.getStart_time());
			if(!TextUtils.isEmpty(startDate)){
				sb.append(startDate + "·");
			}
			String address = DemandUtils.format(data.getAddress());
			if(!TextUtils.isEmpty(address)){
				sb.append(address + "·");
			}
			String cost = data.getCost();
			sb.append(cost);
			content = sb.toString();
		}
		return content;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static handle so it does not keep the destroyed activity reachable.
		me = null;
	}
}
