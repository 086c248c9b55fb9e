/*
 * Shows one request, the poster's details, the current user's own offer and a list of the other
 * offers, all fetched with the "did" intent extra. onCreate first reads the extra and builds the
 * HTTP client, then finds the views, attaches the adapter to the shared datas list and calls
 * loadData. A successful response reaches handleResult, which stores the parsed OfferListMy in
 * data, fills the header through setHeadData and refills datas before notifying the adapter. Click
 * handlers that read data are only set or allowed to act after it arrives.
 */
package com.dradevel.cn.demand.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dradevel.cn.CustomDialog;
import com.dradevel.cn.CustomDialog.OnCancelLisenter;
import com.dradevel.cn.CustomDialog.OnConfirmLisenter;
import com.dradevel.cn.R;
import com.dradevel.cn.activity.BaseNewActivity;
import com.dradevel.cn.adapter.OfferListMyAdapter;
import com.dradevel.cn.entity.DemandDetailListEntity;
import com.dradevel.cn.entity.OfferListMy;
import com.dradevel.cn.entity.UserData;
import com.dradevel.cn.utils.CollectionUtils;
import com.dradevel.cn.utils.DemandUtils;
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
import org.json.JSONException;
import org.json.JSONObject;

public class OfferListMyActivity extends BaseNewActivity implements OnClickListener {
	/**
	 * Value of the "did" intent extra, sent unchanged as the did query parameter in loadData.
	 */
	private String did;
	private ListView lv_dataList;
	private AsyncHttpClient client;
	/**
	 * Null until a successful response is parsed; setHeadData and the ll_user_item click both
	 * check for null.
	 */
	private OfferListMy data;
	private LinearLayout ll_my_wine_item,ll_my_user_item,ll_user_item;
	/**
	 * The adapter is given this same list instance in initData, so handleResult refills it in
	 * place with clear and addAll. Replacing the field would leave the adapter showing the old
	 * list.
	 */
	private List<DemandDetailListEntity> datas=new ArrayList<DemandDetailListEntity>();
	private OfferListMyAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initParams must run before initData, because loadData needs client and did. initView
		// must run before setListener and initData, which use the views it finds.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offer_list_my);
		initParams();
		initTitle();
		initView();
		initData();
		setListener();
		
	}

	private void setListener() {
		// The header image gets its listener later in setHeadData, because its target URL comes
		// from data.
		findViewById(R.id.common_head_back_btn).setOnClickListener(this);
		ll_user_item.setOnClickListener(this);
	}

	private void initData() {
		adapter=new OfferListMyAdapter(this, datas);
		lv_dataList.setAdapter(adapter);
		loadData();
	}

	private void initTitle() {
		((TextView) findViewById(R.id.common_head_title)).setText("报价列表");
		findViewById(R.id.common_head_right_btn2).setVisibility(View.GONE);
		findViewById(R.id.common_head_right_btn1).setVisibility(View.GONE);
	}

	private void initParams() {
		did=getIntent().getStringExtra("did");
		client=new AsyncHttpClient();
	}
	
	
	/**
	 * Does nothing until data is set. The poster block is filled only when user_info is present,
	 * and the my-offer block only when my_deal is present. Otherwise those views keep their layout
	 * contents.
	 */
	private void setHeadData(){
		if(data!=null){
			ImageView offer_img=(ImageView) findViewById(R.id.offer_img);
			offer_img.setOnClickListener(this);
			loadImage(data.getImage(), offer_img);
			((TextView)findViewById(R.id.offer_content)).setText(data.getContent());
			TextView offer_status=(TextView) findViewById(R.id.offer_status);
			// Status "1", "2" and "3" each have their own text. Any other value, including null,
			// falls through to the accepted-someone-else text.
			if("1".equals(data.getStatus())){//已关闭
				offer_status.setText("已关闭");
			}else if("2".equals(data.getStatus())){//报价中
				offer_status.setText("报价中");
			}else if("3".equals(data.getStatus())){//已接受报价
				offer_status.setText("已接受报价");
			}else{//已接受他人
				offer_status.setText("已接受别人报价");
			}
			String demo=DemandUtils.showDemandDemo1(data.getName(),
					data.getCountry(), data.getArea(), data.getWine(),
					data.getType(), data.getVariety());
			((TextView)findViewById(R.id.offer_wine_descirbe)).setText(demo);
			((TextView)findViewById(R.id.offer_wine_areaandaccount)).setText(data.getNum()+"瓶·"+data.getDelivery_address());//发货地
			
			//用户信息
			final UserData userInfo= data.getUser_info();
			if (userInfo != null) {
				loadImage(userInfo.getAvatar(),
						(ImageView) findViewById(R.id.tv_user_icon));
				((TextView) findViewById(R.id.tv_user_name)).setText(userInfo
						.getUname());
				ImageView iv_user_sex = (ImageView) findViewById(R.id.iv_user_sex);
				if ("男".equals(userInfo.getSex())) {
					iv_user_sex.setImageResource(R.drawable.demand_sex_man);
				} else {
					iv_user_sex.setImageResource(R.drawable.demand_sex_woman);
				}
				ImageView iv_user_v = (ImageView) findViewById(R.id.iv_user_v);
				if ("1".equals(userInfo.getVip())) {
					iv_user_v.setVisibility(View.VISIBLE);
				} else {
					iv_user_v.setVisibility(View.GONE);
				}
				// The rating bar and score text are only updated when a score is present.
				if(userInfo.getScore()!=null){
					float score=DemandUtils.setScore(userInfo.getScore());
					RatingBar rb_user_grade=(RatingBar) findViewById(R.id.rb_user_grade);
					rb_user_grade.setRating(score);
					((TextView) findViewById(R.id.iv_user_score)).setText(score+"");
				}
				((TextView) findViewById(R.id.tv_user_company)).setText(userInfo
						.getCname());
				((TextView) findViewById(R.id.iv_user_deal_num)).setText("成交"+userInfo.getDeal_num()+"笔");
			}
			((TextView) findViewById(R.id.offer_create_time)).setText(data.getLeft_time());
			//我的报价
			final DemandDetailListEntity myOffer=data.getMy_deal();
			if(myOffer!=null){
				final ImageView offer_my_img=(ImageView) findViewById(R.id.offer_my_img);
				loadImage(myOffer.getThumb(), offer_my_img);
				((TextView) findViewById(R.id.offer_my_price)).setText(myOffer.getPrice());
				final TextView tv_location = (TextView) findViewById(R.id.offer_my_location);
				// With wine info, the whole wine row opens WineDetailActivity with the offer's
				// wine_id. Without it, the texts are blanked, the row listener is cleared and
				// tapping the thumbnail enlarges it instead.
				if(myOffer.getWine_info()!=null){
					((TextView) findViewById(R.id.offer_my_content)).setText(myOffer.getWine_info().getChinese_name());
					((TextView) findViewById(R.id.offer_my_deal_num)).setText("成交"+myOffer.getWine_info().getDeal_num()+"笔");
					String wineDemo=DemandUtils.showWineListDemo(myOffer.getWine_info().getProduce_country(), 
							myOffer.getWine_info().getProduce_area(), myOffer.getWine_info().getCategory_wine(),
							myOffer.getWine_info().getCategory_type(), myOffer.getWine_info().getVariety(),
							myOffer.getWine_info().getWineries());
					((TextView)findViewById(R.id.offer_my_demo)).setText(wineDemo);
					 tv_location.setText(DemandUtils.showAddress(myOffer.getWine_info().getSupply_location()));
					ll_my_wine_item.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(OfferListMyActivity.this, WineDetailActivity.class);
							intent.putExtra("wid", myOffer.getWine_id());
							startActivity(intent);
						}
					});	
				}else{
					((TextView)findViewById(R.id.offer_my_content)).setText("");
					((TextView) findViewById(R.id.offer_my_deal_num)).setText("");
					((TextView)findViewById(R.id.offer_my_demo)).setText("");
					// Removes any listener set on this row by an earlier call.
					ll_my_wine_item.setOnClickListener(null);
					 tv_location.setText("");
					offer_my_img.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							showBigImage(offer_my_img, myOffer.getThumb());
						}
					});
				}
				
				//我的资料
				final UserData myInfo = myOffer.getUser_info();
				if (myInfo != null) {
					loadImage(myInfo.getAvatar(),
							(ImageView) findViewById(R.id.tv_my_icon));
					((TextView) findViewById(R.id.tv_my_name)).setText(myInfo
							.getUname());
					ImageView iv_my_sex = (ImageView) findViewById(R.id.iv_my_sex);
					if ("男".equals(myInfo.getSex())) {
						iv_my_sex.setImageResource(R.drawable.demand_sex_man);
					} else {
						iv_my_sex.setImageResource(R.drawable.demand_sex_woman);
					}
					ImageView iv_my_v = (ImageView) findViewById(R.id.iv_my_v);
					if ("1".equals(myInfo.getVip())) {
						iv_my_v.setVisibility(View.VISIBLE);
					} else {
						iv_my_v.setVisibility(View.GONE);
					}
					float score=DemandUtils.setScore(myInfo.getScore());
					RatingBar rb_my_grade=(RatingBar) findViewById(R.id.rb_my_grade);
					rb_my_grade.setRating(score);
					((TextView) findViewById(R.id.iv_my_score)).setText(score+"");
					((TextView) findViewById(R.id.tv_my_company)).setText(myInfo
							.getCname());
					((TextView) findViewById(R.id.tv_user_my_num)).setText("成交"+myInfo.getDeal_num()+"笔");
				}
				
				((TextView) findViewById(R.id.tv_my_create_time)).setText(myOffer.getCreate_time());
				// The listener captures myInfo as it was when the header was filled.
				ll_my_user_item.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View view) {
						// Without user info for my offer the row does nothing.
						if (myInfo != null) {
							Intent intent = new Intent(OfferListMyActivity.this,
									DemandInfoActivity.class);
							intent.putExtra("oid", myInfo.getId());
							startActivity(intent);
						}
					}
				});
				
				
			}	
			
		}
	}
	

	private void initView() {
		lv_dataList=(ListView) findViewById(R.id.lv_dataList);
		ll_my_wine_item=(LinearLayout) findViewById(R.id.ll_my_wine_item);
		ll_my_user_item=(LinearLayout) findViewById(R.id.ll_my_user_item);
		ll_user_item=(LinearLayout) findViewById(R.id.ll_user_item);
	}

	@Override
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.common_head_back_btn:
			finish();
			break;
		// This listener is only attached in setHeadData after data is set, so data is non-null
		// here. The viewer receives the image URL plus the tapped view's on-screen position and
		// size.
		case R.id.offer_img:
			ImageView iv=(ImageView) view;
			int[] positions = new int[2];
			iv.getLocationOnScreen(positions);
			Intent intent = new Intent(this, FullScreenOneImageActivity.class);
			intent.putExtra("url", data.getImage());
			intent.putExtra("locationX", positions[0]);
			intent.putExtra("locationY", positions[1]);
			intent.putExtra("width", iv.getWidth());
			intent.putExtra("height", iv.getHeight());
			startActivity(intent);
			break;
		// Opens DemandInfoActivity for the poster, passing the poster's id as "oid". It is skipped
		// until data with user info has loaded.
		case R.id.ll_user_item:
			//用户信息
			if (data != null && data.getUser_info() != null) {
				Intent intentUser = new Intent(this, DemandInfoActivity.class);
				intentUser.putExtra("oid", data.getUser_info().getId());
				startActivity(intentUser);
			}
			break;
		default:
			break;
		}
	}
	
	

	/**
	 * Only sends a request when UserUtils reports a login. Otherwise nothing is fetched and the
	 * list stays empty. The request carries the user's id and key plus did, formatted onto the
	 * DEMAND_DETAIL URL.
	 */
	public void loadData() {
		final UserUtils utils = new UserUtils(this);
		if (utils.checkLogin()) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("id", utils.getId());
			params.put("key", utils.getKey());
			params.put("did", did);
			String url = UrlFactory.formatUrl(UrlFactory.DEMAND_DETAIL, params);
			Log.i("msg", url);
			client.get(url, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					// Decodes the body with the platform default charset.
					String json = new String(responseBody);
					handleResult(json);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
				}
			});
		}
	}

	/**
	 * A response code of 99 is handed to RemoteLoginUtil. An OK response is parsed from its "data"
	 * field. Any other response changes nothing.
	 */
	private void handleResult(String json) {
		if (ParserUtils.getCode(json) == 99) {
			RemoteLoginUtil utils = new RemoteLoginUtil();
			utils.remoteLoginToDo(this);
		}else if(ParserUtils.isOK(json)){
			try {
				JSONObject root = new JSONObject(json);
			data = JSON.parseObject(root.getString("data"),
						OfferListMy.class);
			
			// The header is filled before the list, so it shows even when the list section is
			// hidden below.
			setHeadData();
			
			List<DemandDetailListEntity> beans = data.getDeal_list();
			// An empty or missing deal list hides the whole list section. datas and the count text
			// are left untouched in that case.
			if(CollectionUtils.isEmpty(beans)){
				findViewById(R.id.ll_offer_list).setVisibility(View.GONE);
			}else{
				datas.clear();
				datas.addAll(beans);
				adapter.notifyDataSetChanged();
				((TextView) findViewById(R.id.offer_number)).setText((data.getPrice_num()-1)+"个报价");
			}
			
			} catch (JSONException e) {
				// A malformed body is only logged, and the screen stays as it was.
				e.printStackTrace();
			}
		}
	}
	

	/**
	 * 创建dialog
	 * @param title
	 */
	public void initDialog(String title,OnCancelLisenter onCancelLisenter) {
		// The button labelled 取消 is wired through setOnConfirmLisenter and only dismisses the
		// dialog. The caller's listener is attached to the button labelled 确定 through
		// setOnCancelLisenter.
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setContent(title).setOnConfirmLisenter("取消", new OnConfirmLisenter() {
			@Override
			public void onClick(CustomDialog dialog, View v) {
				if (dialog != null)
					dialog.dismiss();
			}
		}).setOnCancelLisenter("确定", onCancelLisenter)
				.create().show();
		
	}
	
	/**
	 * 全屏显示大图
	 * 
	 * @param img
	 * @param url
	 */
	public void showBigImage(ImageView img,String url) {
		// A null or empty URL does nothing. Otherwise the same extras as the header image are sent
		// to FullScreenOneImageActivity.
		if(!TextUtils.isEmpty(url)){
			int[] positions = new int[2];
			img.getLocationOnScreen(positions);
			Intent intent = new Intent(this, FullScreenOneImageActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("locationX", positions[0]);
			intent.putExtra("locationY", positions[1]);
			intent.putExtra("width", img.getWidth());
			intent.putExtra("height", img.getHeight());
			startActivity(intent);
		}
		
	}
	
	 
}
