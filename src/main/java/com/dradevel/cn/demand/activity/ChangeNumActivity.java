/*
 * Moves the account to a new mobile number in two steps: request a verification code for the new
 * number, then submit the number, password and code. Both steps validate the form in onClick and
 * post through one shared AsyncHttpClient. A successful code request starts TimeTask, which keeps
 * the send button disabled and shows a countdown until it ends. A successful submit writes the new
 * number into the UserInfo read from the cache and stores it back under "userInfo".
 */
package com.dradevel.cn.demand.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dradevel.cn.R;
import com.dradevel.cn.activity.BaseNewActivity;
import com.dradevel.cn.entity.UserInfo;
import com.dradevel.cn.utils.DoCacheUtil;
import com.dradevel.cn.utils.HTextUtils;
import com.dradevel.cn.utils.UrlFactory;
import com.dradevel.cn.utils.UserUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeNumActivity extends BaseNewActivity implements View.OnClickListener {

	View backImg;
	TextView titleText;
	TextView rightText;
	private TextView rl_send_verify;
	TextView phoneNum;
	private RelativeLayout sendVerify;
	private EditText newPhoneNumEdit;
	private EditText passWordEdit;
	private EditText verifyInputEdit;
	UserInfo info;
	DoCacheUtil doCache;
	
	AsyncHttpClient client;
	/**
	 * A single timer, created in onCreate, started after each successful code request and
	 * cancelled in onDestroy.
	 */
	private TimeTask task ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_num);
		
		doCache = DoCacheUtil.get(this);
		client = new AsyncHttpClient();
		task = new TimeTask();
		initalTitle();
		initalUiData();
	}
	
	private void initalTitle() {
		
		backImg = super.findViewById(R.id.activity_base_back_id);
		titleText = (TextView)super.findViewById(R.id.activity_base_title_id);
		rightText = (TextView)super.findViewById(R.id.activity_base_right_id);
		phoneNum = (TextView)super.findViewById(R.id.tv_phone);
		sendVerify = (RelativeLayout)super.findViewById(R.id.rl_getCode);
		newPhoneNumEdit = (EditText)super.findViewById(R.id.tv_detail_newphone);
		passWordEdit = (EditText)super.findViewById(R.id.tv_detail_pass);
		verifyInputEdit = (EditText)super.findViewById(R.id.rl_verify_recevied);
		rl_send_verify = (TextView)super.findViewById(R.id.rl_send_verify);
		
	
		backImg.setOnClickListener(this);
		rightText.setOnClickListener(this);
		sendVerify.setOnClickListener(this);
		
	}
	
	
	private void initalUiData(){
		
		titleText.setText("更换手机号");
		rightText.setText("提交");
		// info stays null when nothing is cached under "userInfo"; the current number is then left
		// blank and the same-number check is skipped.
		info = (UserInfo) doCache.getAsObject("userInfo");
		if(info != null){
			phoneNum.setText(info.getMobile());
		}
		
		
		
	}
	

	@Override
	public void onClick(View v) {
		
		// All three fields are read on every click, back included, because both submit and the
		// code request need them.
		String newphoneNum = newPhoneNumEdit.getText().toString().trim();
		String passWord = passWordEdit.getText().toString().trim();  
        String code = verifyInputEdit.getText().toString().trim();  
        
        
		switch (v.getId()) {
		case R.id.activity_base_back_id:
			finish();
			break;
		// The checks run in order and stop at the first failure: mobile present and well formed,
		// different from the cached number, password present and well formed, then the code
		// present and well formed. rebindPhoneNumber is called only when all of them pass.
		case R.id.activity_base_right_id:
			if (TextUtils.isEmpty(newphoneNum)) {  
                showToast("手机号不能为空");  
            } else if (!HTextUtils.verityMobile(newphoneNum)) {  
                showToast("手机号格式不对");  
            } else if(info != null && info.getMobile().equals(newphoneNum)){
            	showToast("请输入新的手机号码");  
            }else if(TextUtils.isEmpty(passWord)){
            	showToast("密码不能为空"); 
            }else if(!HTextUtils.verityPassword(passWord)){
            	showToast("密码格式不对"); 
            }else if(TextUtils.isEmpty(code)){
            	showToast("请输入验证码"); 
            }else if(!HTextUtils.verityCode(code)){
            	showToast("验证码格式不对"); 
            }else {
            	rebindPhoneNumber(newphoneNum,passWord,code);
            }
			
			break;
		// The same checks as submit minus the code, since the code is what this request obtains.
		case R.id.rl_getCode:
			if (TextUtils.isEmpty(newphoneNum)) {  
                showToast("手机号不能为空");  
            } else if (!HTextUtils.verityMobile(newphoneNum)) {  
                showToast("手机号格式不对");  
            } else if(info != null && info.getMobile().equals(newphoneNum)){
            	showToast("请输入新的手机号码");  
            }else if(TextUtils.isEmpty(passWord)){
            	showToast("密码不能为空"); 
            }else if(!HTextUtils.verityPassword(passWord)){
            	showToast("密码格式不对"); 
            }else {
            	receiveVerify(newphoneNum,passWord);
            }
			break;
		default:
			break;
		}
	}
	
	/**
	 * Posts the cached id and key (when cached) together with the new mobile, password and code.
	 */
	public void rebindPhoneNumber(final String mobile,String pass,String code){
		String url = UrlFactory.rebindPhone;
		RequestParams params = new RequestParams();
		if (info != null) {
			params.add("id", info.getId());
			params.add("key", info.getKey());
		}
		params.add("mobile", mobile);
		params.add("pass", pass);
		params.add("code", code);
		
		client.post(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String result = new String(responseBody);
				Log.i("msg", result);
				
				try {
					JSONObject object = new JSONObject(result);
					int errorCode = object.getInt("code");
					String message = object.getString("msg");
					
					// On code 0 the new number goes into the shared UserInfo, which is written
					// back under "userInfo" before the screen closes, so screens that read the
					// cache see it. Any other code shows the server's msg and keeps the form open.
					switch (errorCode) {
					case 0:
						info.setMobile(mobile);
						doCache.put("userInfo", info);
						finish();
						
						break;
					default:
						showToast(message);
						break;
					}
					
				} catch (JSONException e) {
					// A reply that is not JSON with code and msg is only printed to the log; the
					// user sees nothing.
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				showToast(getResources().getString(R.string.app_network_faild));
			}
		});
	}
	
	
	
	/**
	 * Sends the code request as a POST form, so the password stays out of the URL. uid is only
	 * added when a user is logged in.
	 */
	public void receiveVerify(String mobile,String password) {  
		  
        RequestParams params = new RequestParams();  
        params.put("mobile", mobile);  
        UserUtils utils = new UserUtils(this);  
        if (utils.checkLogin()) {  
            params.put("uid", utils.getId());  
        }  
        params.put("pass", password);
        
        client.post(UrlFactory.sendVerifiy, params, new AsyncHttpResponseHandler() {
        	
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				
				String result = new String(responseBody);
				Log.i("msg", result);
				
				try {
					JSONObject object = new JSONObject(result);
					int errorCode = object.getInt("code");
					String message = object.getString("msg");
					
					// The countdown starts only on code 0, but msg is toasted for every parsed
					// reply, success included.
					switch (errorCode) {
					case 0:
						task.start();
						
						break;
					default:
						break;
					}
					showToast(message);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				showToast(getResources().getString(R.string.app_network_faild));
			}
		});
        
       
    } 
	
	
	@Override
	protected void onDestroy() {
		// Cancelling stops ticks from reaching the views of a destroyed activity.
		task.cancel();
		super.onDestroy();
	}
	
	private class TimeTask extends CountDownTimer {

		public TimeTask(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		public TimeTask(long millisInFuture) {
			super(millisInFuture, 1000);
		}

		/**
		 * Default timer: 61 seconds, ticking once a second.
		 */
		public TimeTask() {
			super(61 * 1000, 1000);
		}

		@Override
		public void onFinish() {
			rl_send_verify.setText("再次获取验证码");
			sendVerify.setClickable(true);
			sendVerify.setBackgroundResource(R.drawable.yanzheng_bg);
			rl_send_verify.setTextColor(getResources().getColor(R.color.demand_btn));
		}

		/**
		 * Shows whole seconds left by integer division: 45300 ms gives "45秒后重发". Each tick also
		 * keeps the send layout unclickable with the disabled background. onFinish makes it
		 * clickable again and changes the text to ask for another code.
		 */
		@Override
		public void onTick(long millisUntilFinished) {
			rl_send_verify.setText((millisUntilFinished / 1000) + "秒后重发");
			sendVerify.setClickable(false);
			sendVerify.setBackgroundResource(R.drawable.demand_offer_no);
			rl_send_verify.setTextColor(getResources().getColor(R.color.text_color));
		}
	}
	

}
