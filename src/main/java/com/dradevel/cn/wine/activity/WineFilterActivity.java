/*
 * Shows a filterable, sortable wine list that is loaded page by page from the server. The list
 * request is built by getParams from shared state: the selector flags, the text each selector
 * shows, the order column and arrow, the search box and the current page. Each popup option list
 * is fetched with the same selector state, held in urlParams by setUrlParams. Picking an option,
 * changing the order, searching or pulling the list calls loadData. When the response arrives,
 * handleData either replaces or extends datas and updates page. onCreate must run initView before
 * loadData and initSelector after it.
 */
package com.dradevel.cn.wine.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dradevel.cn.R;
import com.dradevel.cn.activity.BaseNewActivity;
import com.dradevel.cn.adapter.WineListAdapter;
import com.dradevel.cn.entity.WineFilterLocation;
import com.dradevel.cn.entity.WineList;
import com.dradevel.cn.entity.WineType;
import com.dradevel.cn.utils.CollectionUtils;
import com.dradevel.cn.utils.RemoteLoginUtil;
import com.dradevel.cn.utils.UrlFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity acts as listener for view clicks, list item clicks, pull-to-refresh in both
 * directions and the keyboard search action, so each callback below routes into loadData or
 * navigation.
 */
public class WineFilterActivity extends BaseNewActivity implements View.OnClickListener, AdapterView.OnItemClickListener,PullToRefreshBase.OnRefreshListener2,TextView.OnEditorActionListener{
	
	/**
	 * Request codes passed through loadData to getParams and handleData; they decide page handling
	 * and whether the list is replaced or extended.
	 */
	private static final int INIT = 100;
	private static final int REFRESH = 101;
	private static final int LOADMORE = 102;
	private static final int SEARCH = 103;
	/**
	 * flags[i] is true when selector i (its FrameLayout tag) has a chosen value, whose text then
	 * sits in that selector's first child TextView and is read back as the filter value.
	 */
	private LinearLayout     selectorParent ;
	private List<FrameLayout> selectors;
	private List<LinearLayout>    textList;
	private boolean[]        flags;
	private boolean[]        orderflag;
	
	private RelativeLayout   iv_sousuo_parent_notext;  //文本框未编辑状态
	private LinearLayout     iv_sousuo_parent_hastext; //文本框编辑状态
	private EditText         iv_sousuo_edittext;
	
	private TextView         common_head_title;
	
	/**
	 * Option rows for selectors 0, 1 and 3 as "name(num)" strings; the row index equals the popup
	 * list position.
	 */
	private List<String>     selectorData = new ArrayList<String>();
	
	private ListView list;
	private List<WineList> datas;
	private WineListAdapter adapter;
	private PullToRefreshListView refreshListView;

	private AsyncHttpClient client;
	
	private ImageView search_btn;

	/**
	 * Parsed options for selectors 2 and 4, kept so getParams can map the displayed name back to
	 * the ids it sends.
	 */
	private List<WineType> typeData = new ArrayList<WineType>();
	private List<WineFilterLocation> locationData = new ArrayList<WineFilterLocation>();
	
	/**
	 * Reused for every popup request: setUrlParams puts keys for chosen selectors and removes keys
	 * for cleared ones, so stale choices do not carry over.
	 */
	private HashMap<String, Object> urlParams;
	private int currentPage = 1;
	
	/**
	 * Starts at 4 to match the order that the INIT request always sends.
	 */
	private int orderPosition = 4;
	private int arrow = 0;	//0 down  1 up
	/**
	 * Last page merged into datas; a load-more request asks for page + 1, and handleData advances
	 * it only once rows arrive.
	 */
	private int page =1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wine_filter);
		client = new AsyncHttpClient();
		urlParams = new HashMap<String, Object>();
		
		// Views and the adapter must exist before loadData, because its response callbacks touch
		// datas, adapter and refreshListView.
		initView();
		loadData(INIT);
		initOrder();
		initSelector();
	}
	
	/**
	 * 初始化排序
	 */
	public void initOrder(){
		textList = new ArrayList<LinearLayout>();
		LinearLayout orders = (LinearLayout) findViewById(R.id.orders_parent);
		// orderflag holds the direction of the active order column. A click on the column that is
		// already active flips its direction. A click on another column switches to it and starts
		// it down again (arrow 0): a column left keeps no direction of its own.
		orderflag = new boolean[orders.getChildCount()];
		for(int i = 0;i<orders.getChildCount();i++){
			LinearLayout childView = (LinearLayout) orders.getChildAt(i);
			textList.add(childView);
			childView.setTag(i);
			childView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {	
					// The tag is the column index set in the loop above, so it lines up with
					// orderflag and textList.
					int tag = (Integer)view.getTag();
					
					if(orderPosition==tag){
						orderflag[tag]=!orderflag[tag];
						// Each order column holds its label at child 0 and its arrow image at
						// child 1.
						ImageView arrowImage = (ImageView) ((ViewGroup) view).getChildAt(1);
						if(orderflag[tag]){
							arrowImage.setImageResource(R.drawable.drop_up_icon);
							arrow = 1;
						}else{
							arrowImage.setImageResource(R.drawable.drop_down_icon);
							arrow = 0;
						}
					}else{
						// Example: order 4 is active and column 2 is clicked, so the request sends
						// order=2 and arrow=0; a second click on column 2 flips orderflag[2] to
						// true, shows the up icon and sends arrow=1.
						arrow = 0;
						orderflag[tag] = false;
					}
					orderPosition = tag;
					
					// Recolours every column and resets the arrows of inactive columns to the down
					// icon before the reload.
					changeOrderTextColor();
					// SEARCH restarts the list from page 1 with the new order.
					loadData(SEARCH);
				}
			});
		}
	}
	
	/**
	 * 初始化界面布局
	 */
	public void initView(){
		refreshListView = (PullToRefreshListView) findViewById(R.id.selector);
		View emptyView = View.inflate(this, R.layout.common_empty_view, null);
		refreshListView.setEmptyView(emptyView);
		 
		// BOTH lets a pull-down call onPullDownToRefresh (REFRESH) and a pull-up call
		// onPullUpToRefresh (LOADMORE).
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		refreshListView.setOnRefreshListener(this);
		findViewById(R.id.common_head_right_btn1).setVisibility(View.GONE);
		findViewById(R.id.common_head_right_btn2).setVisibility(View.GONE);
		// The inner ListView may carry header views, which is why onItemClick subtracts
		// getHeaderViewsCount.
		list = refreshListView.getRefreshableView();
		datas = new ArrayList<WineList>();
		adapter = new WineListAdapter(this, datas);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		
		iv_sousuo_parent_notext = (RelativeLayout) findViewById(R.id.iv_sousuo_parent_notext);
		iv_sousuo_parent_hastext = (LinearLayout) findViewById(R.id.iv_sousuo_parent_hastext);
		// Tapping the placeholder swaps it for the editable search row in onClick.
		iv_sousuo_parent_notext.setOnClickListener(this);
		
		iv_sousuo_edittext = (EditText) findViewById(R.id.iv_sousuo_edittext);
		// The keyboard's search action goes to onEditorAction, which reloads with SEARCH.
		iv_sousuo_edittext.setOnEditorActionListener(this);
		
		search_btn = (ImageView) findViewById(R.id.search_btn);
		search_btn.setVisibility(View.VISIBLE);
		// This icon opens a separate search screen rather than filtering this list.
		search_btn.setOnClickListener(this);
		
		common_head_title = (TextView) findViewById(R.id.common_head_title);
		common_head_title.setText("找酒");
	}
	
	/**
	 * 初始化选择器
	 */
	
	public void initSelector(){
		selectorParent = (LinearLayout) findViewById(R.id.selector_parent);
		selectors = new ArrayList<FrameLayout>();
		//给每个筛选器赋值
		int count = 0 ;
		if(selectorParent!=null){
			int childCount = selectorParent.getChildCount();
			for(int i=0;i<childCount;i++){
				View childView = selectorParent.getChildAt(i);
				if(childView instanceof FrameLayout){
					FrameLayout selectorchild = (FrameLayout) childView;
					selectorchild.setTag(count);
					selectors.add(selectorchild);
					selectorchild.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							showPopWindow(v);
						}
					});
					count++;
				}
			}
		}
		// Sized after the loop so flags and selectors share indexes; every selector starts
		// unselected.
		flags = new boolean[selectors.size()];
	}
	
	@SuppressLint("ResourceAsColor") public void showPopWindow(final View v){
		// Child 0 shows either the default label or the chosen value.
		final TextView selectorText =(TextView) ((ViewGroup)v).getChildAt(0);
		final int position = (Integer)v.getTag();
		// Only an unselected selector is turned blue while open; a selected one keeps the
		// white-on-deep-blue look set by changeSelectorBg.
		if(!flags[position]){
			selectorText.setTextColor(getResources().getColor(R.color.blue_color));
		}
		
		//设置布局
        View view = LayoutInflater.from(this).inflate(R.layout.popup_seletor_inner, null);
        final PopupWindow window =new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        //设置背景
        window.setBackgroundDrawable(new BitmapDrawable());
        //设置点击窗口外边窗口消失
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        // 设置弹出窗体的布局
        window.setContentView(view);
        //显示窗体
        window.showAsDropDown(v);
        
        //添加pop窗口关闭事件
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
		
         @Override
         public void onDismiss() {
      	   // By the time a pick dismisses the window, changeSelectorBg has already set flags, so
      	   // only selectors still unselected go back to gray.
      	   if(!flags[position]){
      		   selectorText.setTextColor(getResources().getColor(R.color.gray_line));
      	   }
         }
      });
        TextView cancel = (TextView) view.findViewById(R.id.pop_filter_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View button) {
				if(window != null && window.isShowing()){
					window.dismiss();
				}
			}
		});
        
        ListView selectorList = (ListView) view.findViewById(R.id.selector_inner_list);
        // The options arrive asynchronously, so the list stays empty until the response sets its
        // adapter.
        loadSelectorData(selectorList,position);
        
        //listview点击事件
        selectorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override   
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				// The lambda's position is the clicked row and shadows the selector index, which
				// is read again from v's tag; row 0 means no restriction.
				if(position!=0){
					String text = null;
					switch((Integer)v.getTag()){
					case 0: //产国
						 // The "(num)" suffix added in loadSelectorData is cut off, e.g. "A(12)"
						 // becomes "A", because getParams sends this displayed text as the filter
						 // value.
						 text = selectorData.get(position);
						 text = text.substring(0, text.indexOf("("));
						break;
					case 1: //产区
						 text = selectorData.get(position);
						 text = text.substring(0, text.indexOf("("));
						break;
					case 2: //品类
						 // Category and location rows come straight from the parsed entity at the
						 // same index.
						 text = typeData.get(position).getName();
						break;
					case 3: //葡萄品种
						text = selectorData.get(position);
						text = text.substring(0, text.indexOf("("));
						break;
					case 4: //所在地
						 text = locationData.get(position).getName();
						break;
					default:
					}
					if(text!=null){
						selectorText.setText(text);
					}
					// flags must be set before loadData, because getParams reads it when it builds
					// the request.
					changeSelectorBg((Integer)v.getTag(), true);
					loadData(SEARCH);
				}else{
					//第一项（即不限）取消该筛选器的选中状态
					if(position == 0){
						// Row 0 clears the flag and restores the default label, so the next
						// request drops this filter.
						changeSelectorBg((Integer)v.getTag(), false);
						loadData(SEARCH);
					}
				}
				// Dismissing runs onDismiss, which now sees the updated flags.
				if(window != null && window.isShowing()){
					window.dismiss();
				}
			}
		});
		
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.iv_sousuo_parent_notext:
			// The placeholder stays hidden afterwards; nothing here switches back.
			iv_sousuo_parent_notext.setVisibility(View.GONE);
			iv_sousuo_parent_hastext.setVisibility(View.VISIBLE);
			break;
		case R.id.common_head_back_btn:
			finish();
			break;
		case R.id.search_btn:
			Intent intent = new Intent(this, SeekWineActivity.class);
			startActivity(intent);
			break;
		}
	}
	/**
	 * 改变筛选器选中状态背景色
	 * @param position 筛选器在筛选条中位置
	 * @param flag 是否选中
	 */
	@SuppressLint("ResourceAsColor") public void changeSelectorBg(int position,boolean flag){
		 // The flag is written first because getParams and setUrlParams read it to decide whether
		 // this selector's text is a filter.
		 flags[position] = flag;
		TextView textView = (TextView) selectors.get(position).getChildAt(0);
		if(flag){
			textView.setBackgroundResource(R.color.deep_blue_color);
			textView.setTextColor(getResources().getColor(R.color.white));
		}else{
			textView.setBackgroundResource(R.color.background);
			textView.setTextColor(getResources().getColor(R.color.blue_color));
			String text = null;
			// Default labels by selector index; these are the texts shown when no value is chosen.
			switch (position){
			case 0:
				text = "产国";
				break;
			case 1:
				text = "产区";
				break;
			case 2:
				text = "品类";
				break;
			case 3:
				text = "葡萄品种";
				break;
			case 4:
				text = "所在地";
				break;
			}
			textView.setText(text);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		Intent intent = new Intent(this, WineDetailActivity.class);
		// The list position counts the header views, e.g. with one header a tap on position 3
		// opens datas[2].
		intent.putExtra("wid", datas.get(position-list.getHeaderViewsCount()).getId());
		startActivity(intent);
	}
	/**
	 * 加载筛选器中数据并且设置adapter
	 */
	
	public void loadSelectorData(final ListView selectorList,final int position){
		if(selectorData!=null){
			selectorData.clear();
		}
		
		//拼装url参数
		setUrlParams();
		String url = null;
		// The selector index picks the endpoint; any other index leaves url null and nothing is
		// requested.
		switch(position){
		case 0: {url = UrlFactory.formatUrl(UrlFactory.wineCountryList, urlParams);break;}
		case 1: {url = UrlFactory.formatUrl(UrlFactory.wineAreaList, urlParams);break;}
		case 2: {url = UrlFactory.formatUrl(UrlFactory.typeList, urlParams); break;}
		case 3: {url = UrlFactory.formatUrl(UrlFactory.varietyList, urlParams); break;}
		case 4: {url = UrlFactory.formatUrl(UrlFactory.loacationList, urlParams); break;}
		}
		if(url!=null){
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				showToast("您的网络不给力，请稍后重试");
			}  
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				String result = new String(response);
				Log.i("msg", result);
				try {
					JSONObject object = new JSONObject(result);
					// Code 0 is success, 99 triggers the remote-login handling, and any other code
					// shows the server's msg.
					int errorCode = object.getInt("code");
					String message = object.getString("msg");
					int count = 0;
					switch(errorCode){
					case 0: 
						switch(position){
						case 0: 
						case 1:
						case 3:{
								if(selectorData.size() != 0){
									selectorData.clear();
								}
								
								JSONArray array = JSON.parseArray(object.getJSONArray("data").toString());
								for(int i=0;i<array.size();i++){
									// Each option object is walked entry by entry: key "num" gives
									// the count and any other key is taken as the name. Once both
									// are non-empty, "name(num)" is added and both are reset, so
									// key order does not matter. For example,
									// {"name":"A","num":"12"} yields "A(12)".
									Iterator<Map.Entry<String, Object>> it =array.getJSONObject(i).entrySet().iterator();
									String num = "",name = "";
									while(it.hasNext()){
										Map.Entry<String, Object> entry = it.next();
										Object key = entry.getKey();
										Object value = entry.getValue();
										if("num".equals(key)){
											num = (String) value;
										}else{
											name = (String) value;
										}
										
										if(!TextUtils.isEmpty(num)&&!TextUtils.isEmpty(name)){
											selectorData.add(name+"("+num+")");
											count +=Integer.valueOf(num);
											num = "";
											name = "";
										}
									}
								}
								// A new adapter is set on each response, so the popup shows
								// exactly the rows just parsed.
								selectorList.setAdapter(new  ArrayAdapter<String>(WineFilterActivity.this, R.layout.item_wine_filter_poplist, selectorData));
								break;
						}
						case 2:{
							// The list is cleared before refilling, so typeData indexes match
							// popup rows for onItemClick and names match for getParams.
							if(typeData.size()!=0){
								typeData.clear();
							}
							List<WineType> typeList = JSON.parseArray(object.getJSONArray("data").toString(),WineType.class);
							if(typeData.size()==0){
								typeData.addAll(typeList);
								for(WineType type : typeList){
									count += Integer.valueOf(type.getNum());
								}
							}
							selectorList.setAdapter(new ArrayAdapter<WineType>(WineFilterActivity.this, R.layout.item_wine_filter_poplist, typeData));
							break;
						}
						case 4:{
				            // Same pattern as the category case: locationData mirrors the rows
				            // shown, for use by the click handler and the pid/cid lookup.
				            if(locationData.size() != 0){
								locationData.clear();
							}
							List<WineFilterLocation> locationList = JSON.parseArray(object.getJSONArray("data").toString(),WineFilterLocation.class);
							if(locationData.size()==0){
								locationData.addAll(locationList);
								for(WineFilterLocation location : locationList ){
									count += Integer.valueOf(location.getNum());
								}
							}
							selectorList.setAdapter(new ArrayAdapter<WineFilterLocation>(WineFilterActivity.this, R.layout.item_wine_filter_poplist, locationData));
							break;
						}
						}
						break;
					case 99: 
						new RemoteLoginUtil().remoteLoginToDo(WineFilterActivity.this);
						break;
					default:
						showToast(message);
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		}
	}
	
	/**
	 * 加载列表数据
	 */
	private void loadData(final int requestCode) {
		// Parameters are taken when loadData is called, so the request reflects flags, order and
		// page at that moment.
		String url = UrlFactory.formatUrl(UrlFactory.WIND_FIND, getParams(requestCode));
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String result = new String(responseBody);
				Log.i("msg", result);
				try {
					JSONObject object = new JSONObject(result);
					int errorCode = object.getInt("code");
					String msg = object.getString("msg");
					switch(errorCode){
					case 0: handleData(object, requestCode);break;
					case 99: new RemoteLoginUtil().remoteLoginToDo(WineFilterActivity.this); break;
					default: showToast(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				showToast("您的网络不给力，请稍后重试");
			}
			@Override
			public void onFinish() {
				// onFinish follows both success and failure, so the pull animation always stops.
				if (refreshListView.isRefreshing()) {
					refreshListView.onRefreshComplete();
				}
				super.onFinish();
			}
			
		});
	}
	
	public void handleData(JSONObject object,int requestCode) throws JSONException{
		// INIT, REFRESH and SEARCH replace datas, while LOADMORE appends to it; the adapter is
		// notified in every case.
		List<WineList> beans = JSON.parseArray(object.getJSONArray("data").toString(), WineList.class);
		int resultOut = 0;
		switch(requestCode){
		case INIT:
			datas.clear();
			if(!CollectionUtils.isEmpty(beans)){
				datas.addAll(beans);
				resultOut = beans.size();
			}else{
				resultOut = beans.size();
			}
			adapter.notifyDataSetChanged();
			break;
		case REFRESH:
			datas.clear();
			if(!CollectionUtils.isEmpty(beans)){
				datas.addAll(beans);
				resultOut = beans.size();
			}else{
				resultOut = beans.size();
			}
			// REFRESH and SEARCH reset page to 1 because they requested page 1.
			page = 1;
			adapter.notifyDataSetChanged();
			break;
		case LOADMORE:
			if(!CollectionUtils.isEmpty(beans)){
				datas.addAll(beans);
				// Example: with page 1, a pull-up requests page 2; if 10 rows return, page becomes
				// 2, and if none return, page stays 1 and "到底了" is shown.
				page++;
			}else if(beans.size()==0){
				showToast("到底了");
			}
			adapter.notifyDataSetChanged();
			break;
		case SEARCH:
			datas.clear();
			if(!CollectionUtils.isEmpty(beans)){
				datas.addAll(beans);
				resultOut = beans.size();
			}else{
				resultOut = beans.size();
			}
			page = 1;
			adapter.notifyDataSetChanged();
			break;
			default:
				resultOut = beans.size();
				adapter.notifyDataSetChanged();
				break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		loadData(REFRESH);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		loadData(LOADMORE);
	}
	/**
	 * 组装参数
	 * @param requestCode 请求类型
	 * @return 请求参数
	 */
	public Map<String, Object> getParams(int requestCode){
		// requestPage is a local copy; page itself changes only in handleData once the response
		// arrives.
		int requestPage= page;
		boolean change = false;
		Map<String, Object> params = new HashMap<String, Object>();
		// INIT returns before the selector loop on purpose: onCreate calls loadData(INIT) before
		// initSelector, so flags and selectors are still null at that point. The first request
		// therefore always asks for order 4, arrow 0 and no page, and orderPosition is reset to
		// match.
		if(requestCode ==INIT){
			params.put("wine", "-1");
			params.put("type", "-1");
			params.put("order", 4);
			params.put("arrow", 0);
			orderPosition = 4;
			return params;
		}
		if(requestCode==LOADMORE){
			// LOADMORE asks for the page after the last one loaded.
			requestPage++;
			params.put("page", requestPage);
		}else if(requestCode ==REFRESH){
			requestPage = 1;
			params.put("page", requestPage);
		}else if(requestCode==SEARCH){
			requestPage = 1;
			params.put("page", requestPage);
		}
		// Only selectors flagged as chosen add parameters, each read from its displayed text.
		for(int i = 0;i<flags.length;i++){
			if(flags[i]){
				TextView textView = null;
				String text = null;
				switch (i) {
				case 0:
					textView = (TextView) selectors.get(0).getChildAt(0);//产国
					String country = textView.getText().toString();
					// Every "%" is replaced with "%25", e.g. "12%" becomes "12%25".
					if(country.indexOf("%")!=-1){
						country = country.replace("%", "%25");
					}
					params.put("country", country);
					break;
				case 1:
					textView = (TextView) selectors.get(1).getChildAt(0);//产区
					String area = textView.getText().toString();
					if(area.indexOf("%")!=-1){
						area = area.replace("%", "%25");
					}
					params.put("area", area);
					break;
				case 2:
					textView = (TextView) selectors.get(2).getChildAt(0);
					// With change set, the "-1" defaults at the end are skipped; if no typeData
					// name matches the text, wine and type are not sent at all.
					change = true;
					text = textView.getText().toString();
					for(WineType type : typeData){
						if(type.getName().equals(text)){
							params.put("wine", type.getWine());
							params.put("type", type.getType());
						}
					}
					break;
				case 3:
					textView = (TextView) selectors.get(3).getChildAt(0);
					String variety = textView.getText().toString();
					if(variety.indexOf("%")!=-1){
						variety = variety.replace("%", "%25");
					}
					params.put("variety", variety);
					break;
				case 4:
					textView = (TextView) selectors.get(4).getChildAt(0);//所在地
					String locationText = textView.getText().toString();
					// Location is sent as province and city ids found by displayed name; if
					// several entries share a name, the last match wins.
					for(WineFilterLocation winelocation : locationData){
						if(winelocation.getName().equals(locationText)){
							params.put("pid", winelocation.getProvince_id());
							params.put("cid", winelocation.getCity_id());
						}
					}
					break;
				}
			}
		}
		// Any non-INIT request, including order clicks and pulls, also carries the search box text
		// when it is not empty.
		if(!TextUtils.isEmpty(iv_sousuo_edittext.getText().toString())){
			params.put("name", iv_sousuo_edittext.getText().toString());
		}
		
		if(orderPosition>=0){
			params.put("order", orderPosition);
		}
		
		// arrow is 0 unless the active order column was clicked again to flip it up.
		params.put("arrow", arrow);
		// When no category is chosen, wine and type fall back to "-1", as in the INIT request.
		if(!change){
			params.put("wine", "-1");
			params.put("type", "-1");
		}
		
		return params;
		
	}

	@Override
	public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
		// Only the search action is handled, and an empty box shows a prompt instead of loading;
		// true is returned for every action.
		if(actionId == EditorInfo.IME_ACTION_SEARCH){
			if(!TextUtils.isEmpty(textView.getText().toString())){
				loadData(SEARCH);
				hideInputWindow();
			}else{
				showToast("请输入搜索内容");
			}
		}
		return true;
	}
	
	/**
	 * 该方法将改变文字选中状态颜色
	 */
	public void changeOrderTextColor(){
		for(int i=0;i<textList.size();i++){
			// The active column gets blue text, and its arrow stays as set by the click handler;
			// every other column gets content colour and a down arrow.
			if(i ==orderPosition){
				((TextView)textList.get(i).getChildAt(0)).setTextColor(getResources().getColor(R.color.blue_color));
			}else{
				((TextView)textList.get(i).getChildAt(0)).setTextColor(getResources().getColor(R.color.content_color));
				((ImageView)textList.get(i).getChildAt(1)).setImageResource(R.drawable.drop_down_icon);
			}
		}
		
	}
	
	/**
	 * 关闭输入法  窗口
	 */
	public void hideInputWindow(){
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	}
	
	/**
	 * 改变屏幕的透明度
	 */
	@Override
	public void backgroundAlpha(float bgAlpha)
	  {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // alpha runs from 0.0 (fully transparent) to 1.0 (opaque) and applies to the whole
        // activity window.
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
	}
	
	/**
	 * 为列表请求准备好加载的url参数
	 */
	public void setUrlParams(){
		// Mirrors the selector part of getParams but writes into the shared urlParams, removing
		// keys of unselected selectors. Here "%" is escaped only when the text ends with it, e.g.
		// "12%" becomes "12%25", but "1%a" is kept as is.
		for(int i = 0;i<flags.length;i++){
			TextView textView = null;
			String text = null;
			switch (i) {
				case 0:
					if(flags[i]){
					textView = (TextView) selectors.get(0).getChildAt(0);//产国
					String country = textView.getText().toString();
					if(country.endsWith("%")){
						country = country.replace("%", "%25");
					}
					urlParams.put("country", country);
					}else{
						urlParams.remove("country");
					}
					break;
				case 1:
					if(flags[i]){
					textView = (TextView) selectors.get(1).getChildAt(0);//产区
					String area = textView.getText().toString();
					if(area.endsWith("%")){
						area = area.replace("%", "%25");
					}
					urlParams.put("area", area);
						}else{
							urlParams.remove("area");
						}
					break;
				case 2:
					if(flags[i]){
					textView = (TextView) selectors.get(2).getChildAt(0);
					
					text = textView.getText().toString();
					for(WineType type : typeData){
						if(type.getName().equals(text)){
							// Matches the category by displayed name, as in getParams; no match
							// leaves any earlier wine/type values in urlParams.
							urlParams.put("wine", type.getWine());
							urlParams.put("type", type.getType());
						}
					}
					}else{
						urlParams.remove("wine");
						urlParams.remove("type");
					}
					break;
				case 3:
					if(flags[i]){
					textView = (TextView) selectors.get(3).getChildAt(0);
					String variety = textView.getText().toString();
					if(variety.endsWith("%")){
						variety = variety.replace("%", "%25");
					}
					urlParams.put("variety", variety);
					}else{
						urlParams.remove("variety");
					}
					break;
				case 4:
					if(flags[i]){
					textView = (TextView) selectors.get(4).getChildAt(0);//所在地
					String locationText = textView.getText().toString();
					for(WineFilterLocation winelocation : locationData){
						if(winelocation.getName().equals(locationText)){
							// Province and city ids are looked up by displayed name; with no
							// match, earlier pid/cid values remain in urlParams.
							urlParams.put("pid", winelocation.getProvince_id());
							urlParams.put("cid", winelocation.getCity_id());
						}
					}
					}else{
						urlParams.remove("pid");
						urlParams.remove("cid");
					}
					break;
				}
		}
	}
}
