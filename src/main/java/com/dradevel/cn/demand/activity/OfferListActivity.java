/*
 * Shows one demand's detail header and its offers, and lets the user close, restart or delay the
 * demand or accept an offer. onCreate reads the demand id and the cached user, then loadData
 * fetches the detail into the shared data field. On success, setHead fills the header and sets
 * currenStatus, and the deal list goes to the adapter. Clicks go through onClick to switchDemand
 * or the delay dialog, both of which call changeDemandStatus. A successful change or acceptance
 * shows a one-button dialog that closes the screen. An open demand with time left runs a
 * one-second countdown, which also closes the screen when it ends and is cancelled in onDestroy.
 */
package com.dradevel.cn.demand.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dradevel.cn.CustomDialog;
import com.dradevel.cn.CustomDialogOne;
import com.dradevel.cn.R;
import com.dradevel.cn.activity.BaseNewActivity;
import com.dradevel.cn.adapter.OfferListAdapter;
import com.dradevel.cn.entity.DemandDetailEntity;
import com.dradevel.cn.entity.DemandDetailListEntity;
import com.dradevel.cn.entity.UserInfo;
import com.dradevel.cn.entity.WineLocation;
import com.dradevel.cn.utils.CollectionUtils;
import com.dradevel.cn.utils.DateUtils;
import com.dradevel.cn.utils.DemandUtils;
import com.dradevel.cn.utils.DoCacheUtil;
import com.dradevel.cn.utils.ImageLoaderUtil;
import com.dradevel.cn.utils.RemoteLoginUtil;
import com.dradevel.cn.utils.UrlFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 需求详情界面
 */
@SuppressLint("SimpleDateFormat")
public class OfferListActivity extends BaseNewActivity implements View.OnClickListener
{
	
	
	/**
	 * Demand id from the intent extra "did", 0 when the extra is absent; it is sent in both the
	 * detail request and the status-change request.
	 */
	private int did;
	
	private OfferListAdapter adapter;

	private TextView tv_data_no;

	private ListView lv_dataList;

 

	/**
	 * Cached user read once in initParams; changeDemandStatus posts its id and key, while loadData
	 * and acceptDeal read the cache again themselves.
	 */
	private UserInfo info;
	
	private DoCacheUtil utils;
	
	private AsyncHttpClient client;
	
	/**
	 * Set only on loadData's success path; setHead and the image click read it, so they depend on
	 * a successful load.
	 */
	private DemandDetailEntity data;
	
	private TextView amountandArea;
	
	
	/**
	 * Parsed from the entity's status string in setHead: 1 is closed, 2 is receiving offers, 3 and
	 * 4 hide the delay and offer buttons. It decides labels, visibility and which status
	 * changeDemandStatus sends.
	 */
	public int currenStatus;
	
	private Button delay_btn;

	private TextView demand_offer_btn;
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offer_list);
		
		// The list view is looked up before loadData so the success callback can attach the
		// adapter.
		lv_dataList = (ListView) findViewById(R.id.lv_dataList);

		// initParams must run before loadData, which uses the client and the cache created there.
		initParams();
		initTitle();
		initView();
		
		loadData();

	}
	
	/**
	 * @describe初始化View
	 */
	private void initView()
	{
		tv_data_no = (TextView) findViewById(R.id.tv_data_no);
		amountandArea = (TextView) findViewById(R.id.activity_offer_amount_id);
		
	}
	
	/**
	 * @describe初始化导航条
	 */

	private void initTitle()
	{
		TextView title_tv = (TextView) findViewById(R.id.common_head_title);
		title_tv.setText("报价列表");
		findViewById(R.id.common_head_right_btn2).setVisibility(View.GONE);
		findViewById(R.id.common_head_right_btn1).setVisibility(View.GONE);
		findViewById(R.id.common_head_back_btn).setOnClickListener(this);
	}
	
	private void initParams()
	{
		
		client = new AsyncHttpClient();
		utils = DoCacheUtil.get(OfferListActivity.this);
		
		
		// May be null when nothing is cached under "userInfo".
		info = (UserInfo) utils.getAsObject("userInfo");
		
		did = getIntent().getIntExtra("did", 0);
		
		
		imageLoader = ImageLoaderUtil.getImageLoader();
		ImageLoaderUtil.setLoadindImage(R.drawable.ic_launcher);
		options = ImageLoaderUtil.getDisplayImageOptions();
		
	}
	
	/**
	 * Fills the header from data; call it only after data has been parsed and is non-null.
	 */
	private void setHead()
	{
		ImageView offer_img = (ImageView) findViewById(R.id.offer_img);
		offer_img.setOnClickListener(this);
		imageLoader.displayImage(data.getImage(), offer_img);
		
		TextView offer_content = (TextView) findViewById(R.id.offer_content);
		offer_content.setText(data.getContent());
		
		TextView offer_number = (TextView) findViewById(R.id.offer_number);
		offer_number.setText(data.getPrice_num()+"个报价");
		
		// Integer.parseInt needs a numeric status string.
		currenStatus = Integer.parseInt(data.getStatus());
		
		
		TextView offer_status = (TextView) findViewById(R.id.offer_status);
		
		// Any status other than 1 or 2, including 3 and 4, is shown as accepted.
		if (currenStatus == 1)
		{
			offer_status.setText("已关闭");
		}
		else if(currenStatus == 2)
		{
			offer_status.setText("报价中");
		}
		else {
            offer_status.setText("已接受报价");
        }
		
		// 设置需求备注
		String demo = DemandUtils.showDemandDemo1(data.getName(),data.getCountry(),data.getArea(),data.getWine(),data.getType(),data.getVariety());
		
		TextView offer_wine_descirbe = (TextView) findViewById(R.id.offer_wine_descirbe);
		offer_wine_descirbe.setText(demo);

		
		amountandArea.setText(data.getNum()+"瓶·"+data.getDelivery_address());
		
		demand_offer_btn = (TextView) findViewById(R.id.demand_offer_btn);
		
		// Status 1 with no accepted deal relabels the button as restart. Status 1 with a deal
		// whose apply is "1" falls to the next branch and stays visible with its layout text.
		// Status 2 is also visible; 3 and 4 are gone.
		if(currenStatus == 1 && !isAccepted(data))
		{
			demand_offer_btn.setVisibility(View.VISIBLE);
			demand_offer_btn.setText("重启");
		}
		else if(currenStatus != 3 && currenStatus != 4)
		{
			demand_offer_btn.setVisibility(View.VISIBLE);
		}
		else
		{
			demand_offer_btn.setVisibility(View.GONE);
		}
		demand_offer_btn.setOnClickListener(this);
		
		TextView offer_create_time = (TextView) findViewById(R.id.offer_create_time);
		offer_create_time.setText(data.getLeft_time());
		
		//剩余时间
		long rest_time = data.getRest_time()*1000L;
		
		// The countdown runs only for an open demand with time left; otherwise the timer row is
		// replaced by the over-time label.
		if(currenStatus == 2 && rest_time>0)
		{
			leftHours = (TextView) findViewById(R.id.demand_left_hours);
			leftMinutes = (TextView)findViewById(R.id.demand_left_minutes);
			leftSeconds = (TextView)findViewById(R.id.demand_left_seconds);
			
			// Shows the starting value at once, before the first tick arrives.
			setDateFormat(rest_time);
			time = new TimeTask(rest_time);
			time.start();
		}
		else
		{
			findViewById(R.id.offer_time_parent).setVisibility(View.GONE);
			findViewById(R.id.offer_over_time).setVisibility(View.VISIBLE);
		}
		

		delay_btn = (Button) findViewById(R.id.delay_btn);
		
		// Statuses 3 and 4 also hide the divider next to the button.
		if(currenStatus == 3 || currenStatus == 4)
		{
			findViewById(R.id.v_line).setVisibility(View.GONE);
			delay_btn.setVisibility(View.GONE);
		}
		else
		{
			delay_btn.setVisibility(View.VISIBLE);
		}
		// Status 1 also replaces the over-time label text with the closed message.
		if(currenStatus == 1)
		{
			delay_btn.setText("重启需求");
			findViewById(R.id.offer_time_parent).setVisibility(View.GONE);
			TextView tv = (TextView) findViewById(R.id.offer_over_time);
			tv.setVisibility(View.VISIBLE);
			tv.setText("很抱歉，这个需求已经关闭");
		}
		else if(currenStatus == 2)
		{
			delay_btn.setText("需求延期");
		}
		if(currenStatus == 3 || currenStatus == 4)
		{
			findViewById(R.id.offer_time_parent).setVisibility(View.GONE);
			TextView tv = (TextView) findViewById(R.id.offer_over_time);
			tv.setVisibility(View.VISIBLE);
			tv.setText("很抱歉，这个需求已经关闭");
		}
		delay_btn.setOnClickListener(this);
		
	}
	//改变透明度监听
	
	@Override
    public void backgroundAlpha(float bgAlpha)
    {
		// Dims or restores the whole window; 1.0 is fully opaque.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
    }
	
	
	/**
	 * A delay always posts status 2. Otherwise it toggles: current 2 posts 1 (close), any other
	 * current value posts 2. For example, current 1 with isDelay false posts 2, which reopens the
	 * demand.
	 */
	public void changeDemandStatus(final boolean isDelay)
	{
		
		String url = UrlFactory.switchDemandStatus;
		int status=-1;
		if(isDelay)
		{
			status=2;
			
		}
		else{
			if(currenStatus == 2)
			{
				status=1;
				
			}
			else
			{
				status=2;
			}
		}
		
		if(status!=-1)
		{
			RequestParams params = new RequestParams();
			params.put("id", info.getId());
			params.put("key", info.getKey());
			params.put("did", did);
			params.put("status", status);
			// Posts the user id and key, the demand id and the target status as form parameters.
			client.post(url, params, new AsyncHttpResponseHandler()
			{
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
				{
					String result = new String(responseBody);
					
					Log.i("msg", result);
					
					try
					{
						JSONObject object = new JSONObject(result);
						int errorCode = object.getInt("code");
						String message = object.getString("msg");
						// Code 0 returns before the toast. Code 99 runs the remote-login handling
						// and then toasts msg. Any other code only toasts msg.
						switch (errorCode)
						{
							case 0:
								String title = null;
								// The title is chosen from the status before the change, because
								// currenStatus is not updated here. With a status other than 1 or
								// 2, title stays null.
								if(!isDelay)
								{
									if(currenStatus == 2)
									{
										title = getResources().getString(R.string.deal_closed);
									}
									else if	(currenStatus == 1)
									{
										title = getResources().getString(R.string.deal_started);
									}
									initConfirmDiaLog(title,new CustomDialogOne.OnConfirmLisenter()
									{
										@Override
										public void onClick(CustomDialogOne dialog, View v)
										{
											if (dialog != null)
											{
												dialog.dismiss();
											}
											// Confirming the result dialog closes the screen, so
											// the user is not left looking at a stale status.
											finish();
										}
									});
									// Blocks a second tap on the offer button while the result
									// dialog is open.
									demand_offer_btn.setClickable(false);
								}
								else
								{
									initConfirmDiaLog(getResources().getString(R.string.reset_str_after),new CustomDialogOne.OnConfirmLisenter()
									{
										@Override
										public void onClick(CustomDialogOne dialog, View v)
										{
											if (dialog != null)
											{
												dialog.dismiss();
											}
											finish();
										}
									});
								}
								
								return;
							case 99:
								RemoteLoginUtil util = new RemoteLoginUtil();
								util.remoteLoginToDo(OfferListActivity.this);
								break;
							default:
								break;
						}
						showToast(message);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						showToast("数据解析出错");
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
				{
				}
			});
		}
	}
	
	/**
	 * @parm demand_id   	 要接受的需求ID
	 *       deal_id     	  要接受需求下的哪条报价ID
	 * */
	public void acceptDeal(String demand_id, String deal_id)
	{
		// Reads the cache again instead of the field. Without a user it only toasts a login prompt
		// and sends no request.
		UserInfo info = (UserInfo) utils.getAsObject("userInfo");
		
		if(info == null)
		{
			showToast("请登录");
		}
		else
		{
			// The user credentials and both ids are built into the GET URL by UrlFactory.
			String url = UrlFactory.dealAccept(info.getId(), info.getKey(), demand_id, deal_id);
			
			client.get(url, new AsyncHttpResponseHandler()
			{
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
				{
					String result = new String(responseBody);
					
					Log.i("msg", result);
					
					try
					{
						JSONObject object = new JSONObject(result);
						
						int errorCode = object.getInt("code");
						String message = object.getString("msg");
						
						switch (errorCode)
						{
							case 0:
								
								initConfirmDiaLog(getResources().getString(R.string.accept_deal_after),new CustomDialogOne.OnConfirmLisenter()
								{
									@Override
									public void onClick(CustomDialogOne dialog, View v)
									{
										// Confirming closes the screen after an accepted offer.
										finish();
									}
								});
								
								break;
							case 99:
								RemoteLoginUtil util = new RemoteLoginUtil();
								util.remoteLoginToDo(OfferListActivity.this);
								break;
							default:
								
								showToast(message);
								break;
						}
						
					}
					catch (JSONException e)
					{
						// A parse error is only logged; no message is shown.
						e.printStackTrace();
					}
					
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
				{
					showToast("网络出错");
				}
			});
			
		}
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.common_head_back_btn:
				finish();
				break;
			// Passes the image URL plus the thumbnail's on-screen position and size as extras.
			case R.id.offer_img:
				ImageView offer_img = (ImageView) v;
				int[] positions = new int[2];
				offer_img.getLocationOnScreen(positions);
				Intent intent = new Intent(this,FullScreenOneImageActivity.class);
				intent.putExtra("url", data.getImage());
				intent.putExtra("locationX", positions[0]);
				intent.putExtra("locationY", positions[1]);
				intent.putExtra("width", offer_img.getWidth());
				intent.putExtra("height", offer_img.getHeight());
				startActivity(intent);
				break;
			case R.id.demand_offer_btn:
				switchDemand();
				break;
			case R.id.delay_btn:
				// Status 1 behaves like the restart button, and status 2 asks to confirm a delay;
				// other statuses do nothing.
				if(currenStatus == 1)
				{
					switchDemand();
				}
				else if(currenStatus == 2)
				{
					// The listener sits in the cancel slot, so the button labelled "确认延期" performs
					// the delay.
					initDialog(getResources().getString(R.string.reset_str), new CustomDialog.OnCancelLisenter()
					{
						@Override
						public void onClick(CustomDialog dialog, View v)
						{
							changeDemandStatus(true);
							if(dialog != null)
							{
								dialog.dismiss();
							}
						}
					},"取消延期","确认延期");
				}
				break;
			default:
				break;
		}
		
	}
	
	/**
	 * A confirmation title exists only for status 1 (restart) or 2 (close). Statuses 3 and 4 just
	 * hide the delay button and show no dialog.
	 */
	private void switchDemand()
	{
		String title = null;
		if(currenStatus == 1)
		{
			title = getResources().getString(R.string.confirm_reset_deal);
			delay_btn.setText("重启需求");
		}
		else if(currenStatus == 2)
		{
			title = getResources().getString(R.string.confirem_close_deal);
			delay_btn.setText("需求延期");
		}
		else if(currenStatus == 3 || currenStatus == 4)
		{
			delay_btn.setVisibility(View.GONE);
		}
		
		if(title != null)
		{
			initDialog(title, new CustomDialog.OnCancelLisenter()
			 {
				@Override
				public void onClick(CustomDialog dialog, View v)
				{
					// false means toggle: the status sent is chosen from currenStatus inside
					// changeDemandStatus.
					changeDemandStatus(false);
					
					if(dialog != null)
					{
						dialog.dismiss();
					}
				}
			});
		}
	}
	
	/**
	 * @describe拉取数据
	 * 
	 */
	public void loadData()
	{
		UserInfo info = (UserInfo) utils.getAsObject("userInfo");
		
		// With no cached user nothing is requested, and the header stays unfilled.
		if(info != null)
		{
			String url = UrlFactory.demandDetail(info.getId(), info.getKey(), String.valueOf(did));
			
			Log.i("msg", url);
			
			client.get(url, new AsyncHttpResponseHandler()
			{
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
				{
					String result = new String(responseBody);
					
					try
					{
						JSONObject obj = new JSONObject(result);
						
						int errorCode = obj.getInt("code");
						String msg = obj.getString("msg");
						
						switch (errorCode)
						{
							case 0:
								
								// fastjson parses the nested "data" string into the entity.
								data = JSON.parseObject(obj.getString("data"), DemandDetailEntity.class);
								
								if(data != null)
								{
									setHead();
									List<DemandDetailListEntity> datas = data.getDeal_list();
									// A null or empty deal list shows the no-data label instead of
									// setting an adapter.
									if (!CollectionUtils.isEmpty(datas))
									{
										adapter = new OfferListAdapter(OfferListActivity.this, datas);
										
										lv_dataList.setAdapter(adapter);
										
									}
									else
									{
										tv_data_no.setVisibility(View.VISIBLE);
									}
								}
								break;
							case 99:
								RemoteLoginUtil util = new RemoteLoginUtil();
								util.remoteLoginToDo(OfferListActivity.this);
								break;
							default:
								showToast(msg);
								break;
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
				{
					showToast("网络错误");
				}
			});
		}
	}
	private TextView leftHours;

	private TextView leftMinutes;

	private TextView leftSeconds;
	
	/** The countdown of an open demand, cancelled when the screen is destroyed. */
	private TimeTask time;
	
	@Override
	protected void onDestroy()
	{
		// Stops the countdown so its ticks and its finishing call no longer reach a destroyed
		// screen.
		if (time != null)
		{
			time.cancel();
		}
		super.onDestroy();
	}
	
	

	public void setDateFormat(long mills)
	{
		// Passes whole seconds as a string; for example 3,725,400 ms becomes "3725". The result
		// must split on ":" into at least three parts.
		String temp = DateUtils.transformMillToDate(mills/1000+"");
		
		String[] times = temp.split(":");
		
		leftHours.setText(times[0]);
		leftMinutes.setText(times[1]);
		leftSeconds.setText(times[2]);
		
	}
	
	
	
	private class TimeTask extends CountDownTimer
	{
		public TimeTask(long millisInFuture)
		{
			// Ticks once per second. onTick updates the three labels, and onFinish closes the
			// screen.
			super(millisInFuture, 1000L);
		}
		
		@Override
		public void onFinish()
		{
			finish();
		}
		
		@Override
		public void onTick(long millisUntilFinished)
		{
			
			setDateFormat(millisUntilFinished);
		}
	}
	
	
	
	public String getDateFormat(long mills)
	{
		// Formats the instant as a time of day in the default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		return sdf.format(new Date(mills));
	}
	
	public void initDialog(String title,CustomDialog.OnCancelLisenter listener)
	{
		// Uses the default labels, with the action on the button labelled "确定".
		initDialog(title, listener, "取消", "确定");
	}
	
	/**
	 * The listener is attached to the cancel slot, so the button labelled cancelTitle performs the
	 * action. The confirm-slot button only dismisses the dialog.
	 */
	public void initDialog(String title,CustomDialog.OnCancelLisenter listener,String confirmTitle,String cancelTitle)
	{
		CustomDialog.Builder builder = new CustomDialog.Builder(OfferListActivity.this);
		
		builder.setContent(title).setOnConfirmLisenter(confirmTitle,  new CustomDialog.OnConfirmLisenter()
		{
			
			@Override
			public void onClick(CustomDialog dialog, View v)
			{
				if (dialog != null)
				{
					dialog.dismiss();
				}
			}
		}).setOnCancelLisenter(cancelTitle, listener).create().show();
	}
	
	public void initConfirmDiaLog(String title,CustomDialogOne.OnConfirmLisenter listener)
	{
		CustomDialogOne.Builder builder = new CustomDialogOne.Builder(OfferListActivity.this);
		// The single "确定" button runs the listener, which decides whether the dialog is dismissed.
		builder.setContent(title).setOnConfirmLisenter("确定",  listener).create().show();
	}
	
	
	
	/**
	 * Returns true as soon as any deal has apply equal to "1". A null entity or deal list gives
	 * false.
	 */
	public boolean isAccepted(DemandDetailEntity data)
	{
		boolean accepted = false;
		if(data != null && data.getDeal_list() != null)
		{
			List<DemandDetailListEntity> dealList = data.getDeal_list();
			for(DemandDetailListEntity ddl: dealList)
			{
				// equals is called on each deal's apply value, so every deal needs a non-null
				// apply.
				if(ddl.getApply().equals("1"))
				{
					accepted = true;
					break;
				}
			}
		}
		return accepted;
	}
	
	public void setSupplyString(TextView text, List<WineLocation> data)
	{
		// Null or empty input clears the text.
		if(!CollectionUtils.isEmpty(data))
		{
			StringBuffer sb = new StringBuffer();
			for(WineLocation wl: data)
			{
				// Each location adds getP_name, ".", getC_name and a space; for example two
				// locations give "a.b c.d " before the trailing space is trimmed.
				sb.append(wl.getP_name()+"."+wl.getC_name()+" ");
			}
			
			text.setText(sb.toString().trim());
		}
		else
		{
			text.setText("");
		}
	}

}
