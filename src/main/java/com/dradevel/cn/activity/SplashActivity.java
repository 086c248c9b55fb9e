/*
 * Decides where the app goes at launch and routes the user onward. On create it first checks for a
 * push-notification click or an "action" extra and stores it as a global jump target; if the home
 * screen already exists and a user is cached, it jumps straight there. Otherwise a first run shows
 * a six-page guide pager whose last page marks the guide as seen and opens the welcome screen.
 * Later runs restore the cached user, sync the friend and black lists, then fetch a start-up ad
 * image. Each of these asynchronous steps ends by posting a message to the one Handler, whose
 * ENTER and ENTERDELAY cases open home unless the ad was tapped (isadv).
 */
package com.dradevel.cn.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.dradevel.cn.GloableValues;
import com.dradevel.cn.R;
import com.dradevel.cn.db.BlacksDao;
import com.dradevel.cn.db.ContactsDao;
import com.dradevel.cn.demand.activity.CommonWebViewActivitiy;
import com.dradevel.cn.demand.activity.DemandInfoActivity;
import com.dradevel.cn.entity.JumpEntity;
import com.dradevel.cn.entity.UserInfo;
import com.dradevel.cn.utils.AppConfig;
import com.dradevel.cn.utils.ApplicationUtils;
import com.dradevel.cn.utils.DoCacheUtil;
import com.dradevel.cn.utils.HTextUtils;
import com.dradevel.cn.utils.ImageLoaderUtils;
import com.dradevel.cn.utils.ImageUtils;
import com.dradevel.cn.utils.ParserUtils;
import com.dradevel.cn.utils.RemoteLoginUtil;
import com.dradevel.cn.utils.UrlFactory;
import com.dradevel.cn.wine.activity.EventDetailActivity;
import com.dradevel.cn.wine.activity.WineDetailActivity;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 闪屏页面
 */
public class SplashActivity extends BaseNewActivity {
	/** 进入首页的标志 */
	private static final int ENTERHOME = 1;
	/** 调入引导页的标志 */
	private static final int ENTERPROCTING = 0;
	/**
	 * Handler code that opens home through goIn, which also marks the user online; posted on the
	 * logged-in paths after syncing or after the ad image.
	 */
	protected static final int ENTER = 2;
    /**
     * Handler code that opens home without touching the login status flags, so they keep the false
     * value enterHome set; posted on the logged-out paths.
     */
    protected static final int ENTERDELAY = 3;
    /**
     * Created at the top of onCreate, before anything posts to it; every delayed step in this
     * class sends its message here, so navigation always runs on the main thread.
     */
    private Handler handler;
	/**
	 * The "config" preferences; in this class only the "isProcting" guide flag is read and
	 * written.
	 */
	private SharedPreferences sp;
	private View backView;

	// 用于自动加载大图的annimotion
	private ImageView img1, img2, img3, img4, img5, img6, img7, img8, img9,
			img10, img11, img12;
	/**
	 * Six page-indicator dots, one per guide page: pager position i lights dot i+1.
	 */
	private ImageView imageicon1, imageicon2, imageicon3, imageicon4,
			imageicon5, imageicon6;

	// 视图包
	private List<View> views;
	// view
	private View view0, view1, view2, view3, view4, view5;

	/** 系统首次运行 */
	private boolean isNew = false;

	private ViewPager viewPager;
	private int offset = 0;
	/** 页卡当前项 */
	private int currIndex = 0;
	private int bmpW;
	/** 定义各个界面的动画模式 */
	Animation animation1, animation2, animation3, animation4, animation5,
			animation6, animation7, animation8, animation9, animation10,
			animation11, animation12;
		/**
		 * Disk cache that holds the logged-in user under the key "userInfo"; a non-null entry is
		 * what counts as a previous login here.
		 */
		private DoCacheUtil doCache;
		private ImageView iv_splash_bg ;
		ImageUtils  imageutils;
		/**
		 * Set once the ad image is tapped; from then on ENTER and ENTERDELAY messages do nothing,
		 * so a pending auto-navigation cannot open home over the ad target.
		 */
		private boolean isadv ;
		/** 启动广告图的跳转地址 */
		private String url;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Anonymous Handler bound to the main thread; it is the single dispatch point for all four
        // message codes defined above.
        handler = new Handler() {
        	@Override
        		public void handleMessage(Message msg) {
        			switch (msg.what) {
        			// ENTERPROCTING and ENTERHOME are sent with zero delay from onCreate, so they
        			// run only after onCreate returns and setContentView has put the views in
        			// place.
        			case ENTERPROCTING:
        			    			    // 进入引导页
        			    				InitViewPager();
        			    				break;
        			case ENTERHOME:
        			    			    // 进入首页
        			    				enterHome();
        			    				break;
        			case ENTER:
                                        // Skipped when the ad was tapped, because
                                        // SplashClicklistener has already started another screen
                                        // and finished this one.
                                        if (!isadv) {
                                            goIn();
                                        }
                                        break;
                        case ENTERDELAY:
                                        if (!isadv) {
                                            // Unlike goIn, this leaves currentStatus and
                                            // currentUserStatus as they were, which on this path
                                            // is false.
                                            Intent intent = new Intent(SplashActivity.this,HomeActivity.class);
                                            startActivity(intent);
                                            finish();}
                                        break;
        			}}};
        
        // Returns the clicked push notification, or null when the activity was not opened from
        // one; paired with onActivityStoped in onPause.
        XGPushClickedResult click = XGPushManager.onActivityStarted(this);
        // A tapped command notification (CmdReceiver) carries the same action and data as extras.
        if(click!=null || getIntent().hasExtra("action")){
        	// jumpEntity is created before parsing. A content without action or data, or not JSON,
        	// clears it again, and the launch goes on as a normal one.
        	GloableValues.jumpEntity=new JumpEntity();
        	
        	JSONObject jsonObject;
			try {
				// A push click gives its custom content as a JSON string; an extras launch builds
				// the same shape by hand. JSONObject.put with a null value stores nothing, so a
				// missing extra makes getString throw below.
				jsonObject = click != null ? new JSONObject(click.getCustomContent()) : new JSONObject()
						.put("action", getIntent().getStringExtra("action")).put("data", getIntent().getStringExtra("data"));
				GloableValues.jumpEntity.setAction(jsonObject.getString("action"));
	        	GloableValues.jumpEntity.setData(jsonObject.getString("data"));
			} catch (JSONException e) {
				e.printStackTrace();
				GloableValues.jumpEntity = null;
			}
           
        	// If home is already running and a user is cached, hand over to it at once, leaving
        	// GloableValues.jumpEntity set for the next screen.
        	if (HomeActivity.getInstance() != null&& DoCacheUtil.get(this).getAsObject("userInfo")!=null) {
        		Intent it=new Intent(this,HomeActivity.class);
            	startActivity(it);
            	// The return stops setContentView and the whole splash flow from running in an
            	// activity that is already finishing.
            	finish();
            	return;
        	}
        }
        
        setContentView(R.layout.activity_splash);
		backView = findViewById(R.id.activity_splash_view_id);
		// Private "config" file; the same name is needed for the flag written by setGuided to be
		// found here.
		sp = getSharedPreferences("config", MODE_PRIVATE);
	    iv_splash_bg = (ImageView) findViewById(R.id.iv_splash_bg);
		imageutils = new ImageUtils();
        doCache =  DoCacheUtil.get(this);
		// 判断是否已经看过引导页
		boolean isProcting = sp.getBoolean("isProcting", false);
		// The flag defaults to false, so a fresh install takes the guide path until setGuided
		// stores true.
		if (!isProcting) {
		    Message msg = Message.obtain();
		    msg.what = ENTERPROCTING;
		    handler.sendMessageDelayed(msg, 0);
		    
		} else {
		    // Returning users see the fixed splash background; loadImage may later replace it with
		    // the ad image.
		    iv_splash_bg.setImageDrawable(getResources().getDrawable(R.drawable.bg_splash));
		    Message msg = Message.obtain();
		    msg.what = ENTERHOME;
		    handler.sendMessageDelayed(msg, 0);
		}
	}
    
    
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	// Replaces the stored intent so later getIntent() calls see the newest launch intent.
    	setIntent(intent);
    }
    
    
    
    @Override
    protected void onPause() {
    	super.onPause();
    	// Paired with onActivityStarted in onCreate for the push library's click tracking.
    	XGPushManager.onActivityStoped(this);
    }
    
    
    	@Override
		protected void onStart() {
			super.onStart();
			
    	}

	@Override
	protected void onResume() {
		super.onResume();
	}
    
    
	/** 初始化ViewPager */
	private void InitViewPager() {
		// 当进入后改为图片显示为背景
		iv_splash_bg.setImageDrawable(getResources().getDrawable(R.drawable.back_pager));
		// The dots row is made visible only on the guide path; the returning-user path never
		// touches it.
		LinearLayout dotsParent = (LinearLayout) findViewById(R.id.dots_parent);
		dotsParent.setVisibility(View.VISIBLE);

		// 获取图标imageicon
		imageicon1 = (ImageView) super.findViewById(R.id.main_a1_id_s);
		imageicon2 = (ImageView) super.findViewById(R.id.main_a2_id_s);
		imageicon3 = (ImageView) super.findViewById(R.id.main_a3_id_s);
		imageicon4 = (ImageView) super.findViewById(R.id.main_a4_id_s);
		imageicon5 = (ImageView) super.findViewById(R.id.main_a5_id_s);
		imageicon6 = (ImageView) super.findViewById(R.id.main_a6_id_s);

		viewPager = (ViewPager) findViewById(R.id.vPagers);
		views = new ArrayList<View>();

		// 初始化引导图界面列表

		LayoutInflater inflater = getLayoutInflater();
		// Pages are inflated without a parent; the adapter attaches each one to the pager only
		// when it is instantiated.
		view0 = inflater.inflate(R.layout.lay1, null);
		view1 = inflater.inflate(R.layout.lay2, null);
		view2 = inflater.inflate(R.layout.lay3, null);
		view3 = inflater.inflate(R.layout.lay4, null);
		view4 = inflater.inflate(R.layout.lay5, null);
		view5 = inflater.inflate(R.layout.lay6, null);
        
		// Must run after all six inflates, because it looks up the title image views inside these
		// page views.
		initalImag();

		// Only the last page holds the enter button, so the guide can be left only from page 5.
		ImageView enterBtn = (ImageView) view5.findViewById(R.id.enter_btn_id);
		enterBtn.setOnClickListener(new BtnClickListener());

		views.add(view0);
		views.add(view1);
		views.add(view2);
		views.add(view3);
		views.add(view4);
		views.add(view5);

		viewPager.setAdapter(new MyViewPagerAdapter(views));
		viewPager.setCurrentItem(0);
		// The listener computes its step widths from offset and bmpW once, when it is built here.
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());

		// Page 0 is shown without a page-selected callback, so its two title images are set and
		// animated here by hand; the animations must be loaded first or startAnimation gets null.
		initalAnimation();
		img1.setImageResource(R.drawable.title1);
		img2.setImageResource(R.drawable.title2);
		img1.startAnimation(animation1);
		img2.startAnimation(animation2);

	}

	/**
	 * 初始化动画
	 */
	private void initalAnimation() {

		/** 定义各个界面的动画模式 */
		animation1 = AnimationUtils.loadAnimation(SplashActivity.this,
				R.anim.left_in);
		// Pairs by page: page n uses animation 2n+1 for its left image and 2n+2 for its right
		// image, for example page 2 uses animation5 and animation6.
		animation2 = AnimationUtils.loadAnimation(SplashActivity.this,
				R.anim.right_in);
		animation3 = AnimationUtils.loadAnimation(SplashActivity.this,
				R.anim.left1_in);
		animation4 = AnimationUtils.loadAnimation(SplashActivity.this,
				R.anim.right1_in);
		animation5 = AnimationUtils.loadAnimation(SplashActivity.this,
				R.anim.left2_in);
		animation6 = AnimationUtils.loadAnimation(SplashActivity.this,
				R.anim.right2_in);
		animation7 = AnimationUtils.loadAnimation(SplashActivity.this,
				R.anim.left3_in);
		animation8 = AnimationUtils.loadAnimation(SplashActivity.this,
				R.anim.right3_in);
		animation9 = AnimationUtils.loadAnimation(SplashActivity.this,
				R.anim.left4_in);
		animation10 = AnimationUtils.loadAnimation(SplashActivity.this,
				R.anim.right4_in);
		animation11 = AnimationUtils.loadAnimation(SplashActivity.this,
				R.anim.left5_in);
		animation12 = AnimationUtils.loadAnimation(SplashActivity.this,
				R.anim.right5_in);
	}

	/**
	 * 初始化图片加载的位置
	 */
	private void initalImag() {
		// Images img(2n+1) and img(2n+2) sit in page n's layout; if an id is missing from that
		// layout the field is null and the later setImageResource throws.
		img1 = (ImageView) view0.findViewById(R.id.common_view1);
		img2 = (ImageView) view0.findViewById(R.id.common_view2);
		img3 = (ImageView) view1.findViewById(R.id.common_view3);
		img4 = (ImageView) view1.findViewById(R.id.common_view4);
		img5 = (ImageView) view2.findViewById(R.id.common_view5);
		img6 = (ImageView) view2.findViewById(R.id.common_view6);
		img7 = (ImageView) view3.findViewById(R.id.common_view7);
		img8 = (ImageView) view3.findViewById(R.id.common_view8);
		img9 = (ImageView) view4.findViewById(R.id.common_view9);
		img10 = (ImageView) view4.findViewById(R.id.common_view10);
		img11 = (ImageView) view5.findViewById(R.id.common_view11);
		img12 = (ImageView) view5.findViewById(R.id.common_view12);

	}

	/**
	 * 初始化ViewPager视图，装入这些视图，在后面使用，可以把他们重复使用
	 * 
	 */
	public class MyViewPagerAdapter extends PagerAdapter {
		/**
		 * The same list instance built in InitViewPager; views are kept in it, so a page that
		 * scrolls back is reattached and not inflated again.
		 */
		private List<View> mListViews;

		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews; // 构造方法，参数是我们的页卡，这样比较方便。
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the exact view instance added in instantiateItem for this position.
			container.removeView(mListViews.get(position));// 删除页卡
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) { // 这个方法用来实例化页卡
			// Returns the view itself as the page key, which isViewFromObject then matches by
			// identity.
			container.addView(mListViews.get(position), 0);// 添加页卡
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();// 返回页卡的数量
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Works because instantiateItem returns the page view itself as its key.
			return view == object;
		}
	}

	/**
	 * 仿储存信息
	 */
	protected void setGuided() {
		// commit writes synchronously, so the flag is stored before finish() runs.
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isProcting", true);
		editor.commit();
	}

	/**
	 * 按钮点击监听事件
	 * 
	 */
	private final class BtnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			// isNew is only ever false in this class, so the welcome screen always opens.
			if (!isNew) {
				Intent intent = new Intent(SplashActivity.this,
						WelcomesActivity.class);
				startActivity(intent);
			}
			// Marks the guide as seen so the next launch takes the ENTERHOME path in onCreate.
			setGuided();
			finish();
		}

	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Evaluated once, when the listener is created in InitViewPager.
		 */
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量,页卡1 -> 页卡3 偏移量
		int two = one * 2;

		/**
		 * Dots are updated when the scroll state changes, not on selection, by reading the pager's
		 * current item; positions 0 to 5 light dots 1 to 6 and any other value leaves them
		 * unchanged.
		 */
		public void onPageScrollStateChanged(int state) {
			if (viewPager.getCurrentItem() == 0) {
				imageicon1.setImageResource(R.drawable.select_icon);
				imageicon2.setImageResource(R.drawable.uselect_icon);
				imageicon3.setImageResource(R.drawable.uselect_icon);
				imageicon4.setImageResource(R.drawable.uselect_icon);
				imageicon5.setImageResource(R.drawable.uselect_icon);
				imageicon6.setImageResource(R.drawable.uselect_icon);
			} else if (viewPager.getCurrentItem() == 1) {
				imageicon1.setImageResource(R.drawable.uselect_icon);
				imageicon2.setImageResource(R.drawable.select_icon);
				imageicon3.setImageResource(R.drawable.uselect_icon);
				imageicon4.setImageResource(R.drawable.uselect_icon);
				imageicon5.setImageResource(R.drawable.uselect_icon);
				imageicon6.setImageResource(R.drawable.uselect_icon);
			} else if (viewPager.getCurrentItem() == 2) {
				imageicon1.setImageResource(R.drawable.uselect_icon);
				imageicon2.setImageResource(R.drawable.uselect_icon);
				imageicon3.setImageResource(R.drawable.select_icon);
				imageicon4.setImageResource(R.drawable.uselect_icon);
				imageicon5.setImageResource(R.drawable.uselect_icon);
				imageicon6.setImageResource(R.drawable.uselect_icon);
			} else if (viewPager.getCurrentItem() == 3) {
				imageicon1.setImageResource(R.drawable.uselect_icon);
				imageicon2.setImageResource(R.drawable.uselect_icon);
				imageicon3.setImageResource(R.drawable.uselect_icon);
				imageicon4.setImageResource(R.drawable.select_icon);
				imageicon5.setImageResource(R.drawable.uselect_icon);
				imageicon6.setImageResource(R.drawable.uselect_icon);
			} else if (viewPager.getCurrentItem() == 4) {
				imageicon1.setImageResource(R.drawable.uselect_icon);
				imageicon2.setImageResource(R.drawable.uselect_icon);
				imageicon3.setImageResource(R.drawable.uselect_icon);
				imageicon4.setImageResource(R.drawable.uselect_icon);
				imageicon5.setImageResource(R.drawable.select_icon);
				imageicon6.setImageResource(R.drawable.uselect_icon);
			} else if (viewPager.getCurrentItem() == 5) {
				imageicon1.setImageResource(R.drawable.uselect_icon);
				imageicon2.setImageResource(R.drawable.uselect_icon);
				imageicon3.setImageResource(R.drawable.uselect_icon);
				imageicon4.setImageResource(R.drawable.uselect_icon);
				imageicon5.setImageResource(R.drawable.uselect_icon);
				imageicon6.setImageResource(R.drawable.select_icon);
			}

		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		/**
		 * Each page replays its title pair's entrance animation every time it becomes selected,
		 * including when the user swipes back to it.
		 */
		public void onPageSelected(int position) {
			Log.i("yin===", position + "");
			switch (position) {// 然后在各个页面加载不同的动画
			case 0:

				img1.setImageResource(R.drawable.title1);
				img2.setImageResource(R.drawable.title2);
				img1.startAnimation(animation1);
				img2.startAnimation(animation2);
				break;

			case 1:

				img3.setImageResource(R.drawable.title3);
				img4.setImageResource(R.drawable.title4);
				img3.startAnimation(animation3);
				img4.startAnimation(animation4);
				break;
			case 2:

				img5.setImageResource(R.drawable.title5);
				img6.setImageResource(R.drawable.title6);
				img5.startAnimation(animation5);
				img6.startAnimation(animation6);
				break;
			case 3:

				img7.setImageResource(R.drawable.title7);
				img8.setImageResource(R.drawable.title8);
				img7.startAnimation(animation7);
				img8.startAnimation(animation8);
				break;
			case 4:

				img9.setImageResource(R.drawable.title9);
				img10.setImageResource(R.drawable.title10);
				img9.startAnimation(animation9);
				img10.startAnimation(animation10);
				break;
			case 5:

				img11.setImageResource(R.drawable.title11);
				img12.setImageResource(R.drawable.title12);
				img11.startAnimation(animation11);
				img12.startAnimation(animation12);
				break;

			}

			Animation animation = new TranslateAnimation(one * currIndex, one
					* position, 0, 0);
			currIndex = position;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
		}
	}
	
	/**
	 * Returning-user path: with a cached user it restores that user into both global holders,
	 * loads chat groups and conversations, then starts the friend-list sync; with no cached user
	 * it marks the session logged out and fetches the ad after 3 s.
	 */
	private void enterHome(){	
		if (doCache.getAsObject("userInfo")!=null ) {
		    GloableValues.currentUserBean = (UserInfo)doCache.getAsObject("userInfo");
		    AppConfig.userInfo = GloableValues.currentUserBean;
		    try {
		    	// If the chat library cannot load its local data, the session is treated as
		    	// invalid and the user goes to login instead.
		    	EMGroupManager.getInstance().loadAllGroups();
		    	EMChatManager.getInstance().loadAllConversations();
            } catch (Exception e) {
                GloableValues.currentStatus = false;
                AppConfig.currentUserStatus = false ;
                Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
                return;
            }
		    // Starts the chain getFriendList, then getBlackList, then after 3 s
		    // loadImageStr(true), which ends in ENTER.
		    getFriendList(AppConfig.userInfo.getId(), AppConfig.userInfo.getKey());
		} else {
		    GloableValues.currentStatus = false;
		    AppConfig.currentUserStatus = false ;
		    // Logged-out users stay on the splash for 3 s before the ad request; its handler sends
		    // ENTERDELAY, so they still reach home with the status flags false.
		    new Handler().postDelayed(new Runnable() {
		        @Override
		        public void run() {
		            loadImageStr(false);
		        }
		    },3000);
		}
	}
	
	
    /**
     * GETs the friend list with id and key in the query string. Code "0" replaces the stored
     * contacts and chains to getBlackList; "99" hands over to RemoteLoginUtil; any other code, a
     * JSON error or a network error shows a toast and posts ENTER after 2 s, which skips the black
     * list and the ad.
     */
    private void getFriendList(final String id, final String key) {
        AsyncHttpClient client = new AsyncHttpClient();
        String url = UrlFactory.FRIEND_LIST;
        client.get(url + "?id=" + id + "&key=" + key, new AsyncHttpResponseHandler() {
           
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // new String(byte[]) decodes with the platform default charset.
                String result = new String (responseBody);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);
                    if (jsonObject.getString("code").equals("0")) {
                        List<UserInfo> list = new ArrayList<UserInfo>();
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // Every field is read with getString, so one item missing any key throws,
                        // and the catch drops the whole list before it is saved.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            UserInfo item = new UserInfo();
                            JSONObject json = jsonArray.getJSONObject(i);
                            item.setId(json.getString("id"));
                            item.setAvatar(json.getString("avatar"));
                            item.setName(json.getString("name"));
                            item.setSex(json.getString("sex"));
                            item.setCname(json.getString("cname"));
                            item.setDeal_num(json.getString("deal_num"));
                            item.setVip(json.getString("vip"));
                            item.setScore(json.getString("score"));
                            list.add(item);
                        }
                        ContactsDao contactsDao = new ContactsDao(SplashActivity.this);
                        contactsDao.saveContactList(list);
                        getBlackList(id,key);
                    } else if(jsonObject.getString("code").equals("99")){
                        RemoteLoginUtil remoteLoginUtil = new RemoteLoginUtil();
                        // This branch posts no message, so this activity leaves only if
                        // remoteLoginToDo moves on.
                        remoteLoginUtil.remoteLoginToDo(SplashActivity.this);
                    } else {
                        Toast.makeText(SplashActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
        				Message msg = Message.obtain();
        				msg.what = ENTER;
        				handler.sendMessageDelayed(msg, 2000);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("json解析异常");
    				Message msg = Message.obtain();
    				msg.what = ENTER;
    				handler.sendMessageDelayed(msg, 2000);
                }

            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            	showToast(getResources().getString(R.string.app_network_faild));
				Message msg = Message.obtain();
				msg.what = ENTER;
				handler.sendMessageDelayed(msg, 2000);
            }
        });
    }
    
    /**
     * Same request and code handling as getFriendList, but for the black list; on success, instead
     * of chaining, it schedules the ad request for logged-in users.
     */
    private void getBlackList(final String id, final String key) {
        AsyncHttpClient client = new AsyncHttpClient();
        String url = UrlFactory.BLACK_LIST;
        client.get(url + "?id=" + id + "&key=" + key, new AsyncHttpResponseHandler() {
           
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String (responseBody);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);
                    if (jsonObject.getString("code").equals("0")) {
                        List<UserInfo> list = new ArrayList<UserInfo>();
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            UserInfo item = new UserInfo();
                            JSONObject json = jsonArray.getJSONObject(i);
                            item.setId(json.getString("id"));
                            item.setAvatar(json.getString("avatar"));
                            item.setName(json.getString("name"));
                            item.setSex(json.getString("sex"));
                            item.setCname(json.getString("cname"));
                            item.setDeal_num(json.getString("deal_num"));
                            item.setVip(json.getString("vip"));
                            item.setScore(json.getString("score"));
                            list.add(item);
                        }
                        BlacksDao blacksDao = new BlacksDao(SplashActivity.this);
                        // The black list is saved only after every item parsed, so a partly bad
                        // answer stores nothing.
                        blacksDao.saveBlackList(list);
                        // A successful sync keeps the splash up for another 3 s before the ad
                        // request.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                loadImageStr(true);
                            }
                        },3000);
                    } else if(jsonObject.getString("code").equals("99")){
                        RemoteLoginUtil remoteLoginUtil = new RemoteLoginUtil();
                        remoteLoginUtil.remoteLoginToDo(SplashActivity.this);
                    } else {
                        Toast.makeText(SplashActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
        				Message msg = Message.obtain();
        				msg.what = ENTER;
        				handler.sendMessageDelayed(msg, 2000);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("json解析异常");
    				Message msg = Message.obtain();
    				msg.what = ENTER;
    				handler.sendMessageDelayed(msg, 2000);
                }

            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            	showToast(getResources().getString(R.string.app_network_faild));
				Message msg = Message.obtain();
				msg.what = ENTER;
				handler.sendMessageDelayed(msg, 2000);
            }
        });
    }
	
	/**
	 * Marks the user online in both global flags before opening home; reached through ENTER and
	 * directly when a logged-in ad image fails or is cancelled.
	 */
	private void goIn() {
	    GloableValues.currentStatus = true;
        AppConfig.currentUserStatus = true ;
        Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
        startActivity(intent);
        finish();
	}

	
	/**
	 * Requests the start-up image. An answer that ParserUtils accepts and that has data.path goes
	 * to loadImage, and data.url is kept for the tap handler; any other answer falls through to
	 * onFailure with a null error.
	 */
	public void loadImageStr(final boolean isLogined){
		AsyncHttpClient aClient = new AsyncHttpClient();
		aClient.get(UrlFactory.START_IMAMGE, new AsyncHttpResponseHandler() {
					
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result = new String(responseBody);
				
				if (ParserUtils.isOK(result)) {
					String path = null;
					try {
						path = new JSONObject(result).getJSONObject("data").getString("path");
						// url is read after path, so when path parses but url is missing, path is
						// still set and the image shows while url keeps its old value (null on a
						// fresh activity).
						url = new JSONObject(result).getJSONObject("data").getString("url");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (path != null) {
						loadImage(path,isLogined);
						return;
					}
				}
				// Reuses the failure branch so that a bad answer and a network error lead to the
				// same next step and timing.
				onFailure(statusCode, headers, responseBody, null);
			}
					
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				// On network failure, or an answer without an image path, logged-in users get
				// ENTER after 1.5 s and logged-out users get ENTERDELAY after 2 s.
				if (isLogined) {
				    Message msg = Message.obtain();
				    msg.what = ENTER;
				    handler.sendMessageDelayed(msg, 1500);
				} else {
				    Message msg = Message.obtain();
                    msg.what = ENTERDELAY;
                    handler.sendMessageDelayed(msg, 2000);
				}
			}
					
		});
     }
	
     /**
      * Shows the ad in the splash background; the image becomes clickable only after it loads, and
      * home follows 2 s later unless it is tapped first.
      */
     public void loadImage(String path,final boolean isLogined){
         ImageLoaderUtils.getIntance().displayImage(
                 path,
                 iv_splash_bg,
                 new SimpleImageLoadingListener() {
                         @Override
                         public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                 // The listener is set only after a successful load, so taps on
                                 // the default background do nothing.
                                 iv_splash_bg.setOnClickListener(new SplashClicklistener());
                                 if (isLogined) {
                                     Message msg = Message.obtain();
                                     msg.what = ENTER;
                                     handler.sendMessageDelayed(msg, 2000);
                                 } else{
                                     Message msg = Message.obtain();
                                     msg.what = ENTERDELAY;
                                     handler.sendMessageDelayed(msg, 2000);
                                 }
                                 super.onLoadingComplete(imageUri, view, loadedImage);
                         }
                         
                         @Override
                         public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                             // A failed load sends logged-in users home at once instead of after a
                             // delay.
                             if (isLogined) {
                                 goIn();
                             } else {
                                 Message msg = Message.obtain();
                                 msg.what = ENTERDELAY;
                                 handler.sendMessageDelayed(msg, 2000);
                             }
                         super.onLoadingFailed(imageUri, view, failReason);
                         }
                         
                         @Override
                         public void onLoadingCancelled(String imageUri, View view) {
                             // A cancelled load is handled the same way as a failed one.
                             if (isLogined) {
                                 goIn();
                                 } else {
                                     Message msg = Message.obtain();
                                     msg.what = ENTERDELAY;
                                     handler.sendMessageDelayed(msg, 2000);
                                 }
                                 super.onLoadingCancelled(imageUri, view);
                         }
                 });
         }
    
	/**
	 * Handles a tap on the loaded ad: it picks a native detail screen from a type_id token in url,
	 * or falls back to the web view with the whole address.
	 */
	private final class SplashClicklistener implements View.OnClickListener {
		public SplashClicklistener() {
		}

		public void onClick(View v) {
		    // Taps are ignored when the ad has no web address, and the pending message then opens
		    // home as usual.
		    if (!HTextUtils.isWebSite(url)) {
                return ;
            }
		    // Set before the target starts so the pending ENTER or ENTERDELAY message becomes a
		    // no-op.
		    isadv = true;
            ApplicationUtils.is_adv = true;
            // Matches letters-and-digits tokens joined by one underscore; the loop keeps the last
            // match. Example: for an address whose path ends in product_123, the token is
            // product_123, giving type "product" and id "123".
            String regex = "[A-Za-z0-9]+_[A-Za-z0-9]+";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(url); 
            String token = null; 
            while (matcher.find()) { 
                token = matcher.group();//取出所匹配得结果 
            }
            if (token != null) {
                ApplicationUtils.is_adv = true;
                // The regex allows exactly one underscore in a token, so indexOf splits it cleanly
                // into type and id.
                String typeStr = token.substring(0, token.indexOf("_"));
                String idStr = token.substring(token.indexOf("_")+1);
                Intent intent = new Intent();
                // The three types are distinct strings, so at most one of these checks sets a
                // target class.
                if (typeStr.equals("product")) {
                    intent.setClass(SplashActivity.this, WineDetailActivity.class);
                    intent.putExtra("wid", idStr);
                } 
                if (typeStr.equals("user")) {
                    intent.setClass(SplashActivity.this, DemandInfoActivity.class);
                    intent.putExtra("oid", idStr);
                } 
                if (typeStr.equals("act")) {
                    intent.setClass(SplashActivity.this, EventDetailActivity.class);
                    intent.putExtra("aid", idStr);
                } 
                // Any other type opens the whole address in the web view.
                if (intent.getComponent() == null) {
                    intent.setClass(SplashActivity.this, CommonWebViewActivitiy.class);
                    intent.putExtra("url", url);
                }
                startActivity(intent);
                finish();
            } else {
                // With no token at all, the whole address opens in the web view.
                Intent intent =new Intent(SplashActivity.this,CommonWebViewActivitiy.class);
                intent.putExtra("url", url);
                startActivity(intent);
                finish();
            }
		}
	}
	
}
