/*
 * Shows a looping banner carousel of promotional images above a list of recommended wines, both
 * filled from one paged HTTP endpoint. A pull from the top reloads page 1, rebuilding the banners
 * and replacing the list; a pull from the bottom fetches the next page and appends wines. A
 * single-thread scheduled executor advances the banner by bumping absPosition and posting an empty
 * message, and the main-thread handler then moves the pager and dot. isAutoPlay gates those moves
 * and is switched by touches, drags and requests; absPosition is written by the timer thread and
 * the page listener alike.
 */
package com.dradevel.cn.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.dradevel.cn.R;
import com.dradevel.cn.activity.BaseFragment;
import com.dradevel.cn.adapter.RecommendWineAdapter;
import com.dradevel.cn.demand.activity.CommonWebViewActivitiy;
import com.dradevel.cn.demand.activity.DemandInfoActivity;
import com.dradevel.cn.entity.ActivityEntity;
import com.dradevel.cn.entity.RecommendWine;
import com.dradevel.cn.utils.CollectionUtils;
import com.dradevel.cn.utils.DensityUtil;
import com.dradevel.cn.utils.ImageLoaderUtils;
import com.dradevel.cn.utils.UrlFactory;
import com.dradevel.cn.wine.activity.EventDetailActivity;
import com.dradevel.cn.wine.activity.SeekWineActivity;
import com.dradevel.cn.wine.activity.WineDetailActivity;
import com.dradevel.cn.wine.activity.WineFilterActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class WineFragment extends BaseFragment implements ViewPager.OnPageChangeListener,View.OnClickListener {
    
	
	private View view;
	private TextView rightText;
	/**
	 * Request codes for loadRecommendUrls: REFRESH reloads page 1 and the banners, LOADMORE
	 * appends the next page of wines.
	 */
	public static int REFRESH = 100;
	public static int LOADMORE = 101;
	
	private ViewPager wineViewPager;
	private LinearLayout souSuo;
	private TextView shuaixuan;
	
	//点的集合  放进点的数据
	private ImageView[] dots;
	/**
	 * Real index (0..size-1) of the dot currently shown as selected, that is the disabled one.
	 */
	private int currIndex = 0;
	/**
	 * Virtual pager position, which can run into the thousands; modulo recommendUrls.size() it
	 * gives the real banner index.
	 */
	private int absPosition = 0;
	private ScheduledExecutorService scheduledExecutorService;
	
	private PullToRefreshScrollView refreshScrollView;
	private ListView wineListView;
	
	/**
	 * Checked by the handler on each timer tick; false skips that tick's page change.
	 */
	private boolean isAutoPlay = true ;
	private List<ActivityEntity> recommendUrls = new ArrayList<ActivityEntity>();//轮询数据
	private List<RecommendWine> reWineData = new ArrayList<RecommendWine>();
	private RecommendWineAdapter adapter;//listivew的适配器
	
	/**
	 * Last page merged into reWineData; REFRESH resets it to 1 and LOADMORE raises it only after a
	 * code-0 reply.
	 */
	private int page = 1;
	private boolean firstLoaded = true;

	/**
	 * Guards startAutoPlay so only one executor is created even though initViewPager runs again on
	 * each refresh that returns banners.
	 */
	private boolean isStartAutoPlay = true; 
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, 
			ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_search_wine, null);
		// Order matters: initView finds wineListView and refreshScrollView, which initData and
		// setListener then use.
		initFocus();
		initView();
		initData();
		setListener();
		
		return view;
	}
	private void initFocus() {

		wineViewPager = (ViewPager) view.findViewById(R.id.search_mine_viewpager);
		souSuo = (LinearLayout) view.findViewById(R.id.iv_sousuo_parent);
		if(souSuo!=null){
			souSuo.setOnClickListener(this);
		}
	}
	private void setListener() {
		
		// The list position indexes reWineData directly, since the adapter is built over that same
		// list.
		wineListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				Intent intent = new Intent(getActivity(),WineDetailActivity.class);
				intent.putExtra("wid", reWineData.get(position).getId());//此处把id传给下一个页面
				startActivity(intent);
			}
		});
		refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {

				// The pull direction picks the request: start means refresh, end means load the
				// next page; auto-play pauses until the reply arrives.
				PullToRefreshBase.Mode currMode = refreshView.getCurrentMode();
				if (currMode.equals(PullToRefreshBase.Mode.PULL_FROM_START)) {
					isAutoPlay = false;
					loadRecommendUrls(WineFragment.REFRESH);
				} else if (currMode.equals(PullToRefreshBase.Mode.PULL_FROM_END)) {
					isAutoPlay = false;
					loadRecommendUrls(WineFragment.LOADMORE);
				}
			}
		});
	}
	private void initView() {

		rightText = 
				(TextView) getActivity().findViewById(R.id.activity_home_add_shai_id);
		rightText.setOnClickListener(this);
		refreshScrollView = 
				(PullToRefreshScrollView) view.findViewById(R.id.search_wine_scrollview);
		wineListView = 
				(ListView) view.findViewById(R.id.search_wine_listview);
		wineListView.setFocusable(false);
		refreshScrollView.setDisableScrollingWhileRefreshing(true);
		// BOTH enables pulling from the top (refresh) and from the bottom (load more).
		refreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);

	}
	/**
	 * Runs on the executor thread; it only changes absPosition and posts a message, leaving the
	 * pager update to the handler on the main thread.
	 */
	private class SlideShowTask implements Runnable{

		@Override
		public void run() {
			synchronized (wineViewPager) {
				absPosition++;
				handler.obtainMessage().sendToTarget();
			}
		}
	}
	private void initData() {

		adapter = new RecommendWineAdapter(getActivity(), reWineData);
		wineListView.setAdapter(adapter);
		loadRecommendUrls(REFRESH);
	}
	/**
	 * The first tick comes after 1 second and then one every 4 seconds; the flag is cleared either
	 * way, so later calls do nothing.
	 */
	public void startAutoPlay(){
		if(isStartAutoPlay){
			scheduledExecutorService = Executors
					.newSingleThreadScheduledExecutor();
			scheduledExecutorService.
				scheduleAtFixedRate(
						new SlideShowTask(), 1, 4, TimeUnit.SECONDS);
		}
		isStartAutoPlay = false;
	}
	
	/**
	 * Rebuilds one dot per banner, with a 13dp gap before every dot but the first, and tags each
	 * with its index.
	 */
	public void initDots(View view, int size){

		LinearLayout dotsParent = (LinearLayout)view.findViewById(R.id.search_wine_dots_parent);
		dotsParent.removeAllViews();
		dots = new ImageView[size];
		for (int i = 0; i < size; i++) {
			ImageView imageView = new ImageView(getActivity());
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.dot));
			LinearLayout.LayoutParams params = 
					new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			if(i!=0)
				params.leftMargin = DensityUtil.dip2px(getActivity(), 13);
			dotsParent.addView(imageView, params);
			dots[i] = imageView;
			dots[i].setEnabled(true);
			dots[i].setOnClickListener(this);
			dots[i].setTag(i);
		}

		currIndex = 0;
		// Marks the first dot selected; it needs size of at least 1, which holds because
		// initViewPager is only called with banners present.
		dots[currIndex].setEnabled(false);
	}
	public void initViewPager(){
		
		initDots(view, recommendUrls.size());
		wineViewPager.setFocusable(false);
		// Starting far from 0 lets the user swipe backwards; with 3 banners it starts at 3000, and
		// 3000 % 3 = 0 matches the first dot.
		absPosition  = recommendUrls.size() * 1000;
		wineViewPager.setAdapter(new WineFragmentViewPagerAdapter(recommendUrls,getActivity()));
		wineViewPager.setCurrentItem(recommendUrls.size() * 1000);
		wineViewPager.setOnPageChangeListener(this);
		startAutoPlay();
	}
	class WineFragmentViewPagerAdapter extends PagerAdapter{

		private List<ActivityEntity> urls;
		private Context context;
		
		public WineFragmentViewPagerAdapter(
				List<ActivityEntity> urls,Context context){
			this.urls = urls;
			this.context = context;
		}
		/**
		 * A page the pager drops is removed from the container.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			container.removeView((View) object);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// Maps the virtual position onto the list, e.g. position 3004 with 3 banners gives 1;
			// the negative branch keeps the result in 0..size-1.
			int i = position % urls.size();  
			if (i < 0) {  
	            i = i + urls.size();  
	        } 
			View view = View.inflate(context, R.layout.item_imageview, null);
			// The real index is kept on the view so the click handler can find its entity.
			view.setTag(i);
			ImageView imageView = (ImageView) view.findViewById(R.id.item_inner_imageview);
			
			ImageLoaderUtils.getIntance().displayImage(urls.get(i).getPath(), imageView);
			ViewParent parent = view.getParent();
			if(parent!=null){
				ViewGroup gp = (ViewGroup) parent;
				gp.removeView(view);
			}
			// The type decides the target screen: "5" event detail, "2" wine detail, "7" web view,
			// "20" demand info; any other value opens nothing.
			final String type = urls.get(i).getType();//获取type
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					int pos = (Integer)v.getTag();
					String item_id = urls.get(pos).getItem_id();//获得了跳转成功的id值
					if("5".equals(type)){
						intent.setClass(getActivity(), EventDetailActivity.class);
						intent.putExtra("aid",item_id);
						startActivity(intent);
					}else if("2".equals(type)){
						intent.setClass(getActivity(), WineDetailActivity.class);
						intent.putExtra("wid",item_id);
						startActivity(intent);
					}else if("7".equals(type)){
						intent.setClass(getActivity(),CommonWebViewActivitiy.class);
						// The url and oid extras are only added when the entity's value is
						// non-null.
						if(urls.get(pos).getUrl()!=null){
							intent.putExtra("url", urls.get(pos).getUrl());
						}
						startActivity(intent);
					}else if("20".equals(type)) {
						intent.setClass(getActivity(), DemandInfoActivity.class);
						if(urls.get(pos).getItem_id()!=null){
							intent.putExtra("oid", urls.get(pos).getItem_id());
						}
						startActivity(intent);
					}
				}
			});
			
			// A finger down pauses auto-play and lifting it resumes; returning false lets the
			// click listener still get the tap.
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
				 if(event.getAction() == MotionEvent.ACTION_DOWN){
						isAutoPlay = false;
					}
					else if(event.getAction()==MotionEvent.ACTION_UP){
						isAutoPlay = true;
					}
					return false;
				}
			});
			container.addView(view);
			return view;
		}
		@Override
		public int getCount() {
			// A huge count makes the pager seem endless; instantiateItem folds each position back
			// onto the real list.
			return Integer.MAX_VALUE;
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {//当页面滚动的时候会调用的方法
		// Lets the timer carry on from wherever the user dragged instead of jumping back to its
		// own count.
		absPosition = position;
		int i = position % recommendUrls.size(); 
		setCurDot(i); 
		currIndex = i;
	}
	@Override
	public void onPageSelected(int position) {
		
	}
	@Override
	//滚动状态改变时会调用这个方法
	public void onPageScrollStateChanged(int state) {
		// Dragging pauses auto-play and settling resumes it.
		switch (state) {
		case ViewPager.SCROLL_STATE_DRAGGING:// 手势滑动中
			isAutoPlay = false;
			break;
		case ViewPager.SCROLL_STATE_SETTLING:// 界面切换中
			// Once the pager settles after a drag, auto-play resumes.
			if (!isAutoPlay) {
				isAutoPlay = true;
			}
			break;
		case ViewPager.SCROLL_STATE_IDLE:// 滑动结束，即切换完毕或者加载完毕
			break;
		}
	}
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Auto-play starts from initViewPager, which runs only when recommendUrls is non-empty,
			// but a later refresh may empty it: then there is no page to go to.
			if (isAutoPlay && !recommendUrls.isEmpty()) {
				// With absPosition 3001 and 3 banners this shows the next page and selects dot
				// 3001 % 3 = 1.
				wineViewPager.setCurrentItem(absPosition);				
				int truePosition = absPosition % recommendUrls.size();
				setCurDot(truePosition);
				currIndex = truePosition;
			}
		}
	};
	@Override
	public void onClick(View v) {

		// Views with no matching id, such as the dots, fall through to default and do nothing.
		switch (v.getId()) {
		case R.id.activity_home_add_shai_id: {
			Intent intent = new Intent(getActivity(), WineFilterActivity.class);
			startActivity(intent);
			
		}
			break;
		case R.id.iv_sousuo_parent:{

			Intent intent = new Intent(getActivity(), SeekWineActivity.class);
			startActivity(intent);
		}
		break;
		default:
			break;
		}
	}
	/**
	 * 设置当前选中的圆点
	 */
	public void setCurDot(int position){
     // Indices outside the list, or equal to the selected one, are ignored; otherwise the new dot
     // is disabled and the old one enabled.
     if(position<0 || position>recommendUrls.size()-1 || currIndex == position){ 
        return;   
       }    
       dots[position].setEnabled(false);    
       dots[currIndex].setEnabled(true);    
       currIndex = position;   
	}
	
	/**
	 * LOADMORE asks for page + 1 without changing page yet; e.g. with page 2 it requests ?page=3,
	 * and page only becomes 3 after a code-0 reply.
	 */
	public void loadRecommendUrls(final int requestCode){
		String url = UrlFactory.wineRecommend;
		if(requestCode == REFRESH){
			page = 1;
			url = url+"?page="+page;
		}else if(requestCode == LOADMORE){
			url = url+"?page="+(page+1);
		}
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// onRefreshComplete and the resumed auto-play also run in onFailure and onFinish,
				// so the pull indicator stops whichever way the request ends.
				isAutoPlay = true;
				refreshScrollView.onRefreshComplete();//结束刷新
				String result = new String(responseBody);
				    Log.i("msg","result");
				try {
					JSONObject object = new JSONObject(result);
					// Code 0 merges the data and code 1 shows the server's msg; other codes are
					// ignored, and missing keys raise JSONException, which is caught below.
					int errorCode = object.getInt("code");
					String message = object.getString("msg");
					switch(errorCode){
						case 0:
							if(requestCode == REFRESH){
								// Banners come from data.img and are replaced only on refresh.
								List<ActivityEntity> data = JSON.parseArray(object.getJSONObject("data").getJSONArray("img").toString(), ActivityEntity.class);
								recommendUrls.clear();
								recommendUrls.addAll(data);

								if(!CollectionUtils.isEmpty(recommendUrls)){
									initViewPager();
								}else{
									// With no banners the adapter is removed; the handler's
									// empty-list check keeps its modulo from dividing by zero.
									wineViewPager.setAdapter(null);
								}
							}
							List<RecommendWine> reData = JSON.parseArray(object.getJSONObject("data").getJSONArray("recommend").toString(), RecommendWine.class);
							if(requestCode == REFRESH){
								// A refresh clears the list even when the new page is empty, so
								// stale wines don't stay on screen.
								reWineData.clear();
								if(!CollectionUtils.isEmpty(reData)){
									reWineData.addAll(reData);
									adapter.notifyDataSetChanged();
								}else{
									adapter.notifyDataSetChanged();
									if(requestCode == LOADMORE){
										showToast("到底了");
								}
								}
							}else if(requestCode == LOADMORE){
								// page advances even if the page came back empty, so the next pull
								// asks for the page after it.
								page++;
								if(!CollectionUtils.isEmpty(reData)){
									reWineData.addAll(reData);
									adapter.notifyDataSetChanged();
								}else{
									showToast("到底了");
							}
							}
							break;
						case 1:
							showToast(message);
							break;
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				
				// On failure the lists are left as they were and page is not advanced, so the next
				// load-more asks for the same page again.
				refreshScrollView.onRefreshComplete();
				isAutoPlay = true;
			}
			
			@Override
			public void onFinish() {
				// Runs after success or failure, so the pull indicator is always ended.
				refreshScrollView.onRefreshComplete();
				super.onFinish();
				isAutoPlay = true;
			}
		});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the auto-play timer that startAutoPlay made.
		if(scheduledExecutorService != null){
			scheduledExecutorService.shutdown();
		}
	}
}
