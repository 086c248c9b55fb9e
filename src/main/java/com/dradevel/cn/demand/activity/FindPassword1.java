/*
 * Runs the first step of password recovery: the user enters a phone number, requests a
 * verification code, then submits the code for checking. Button clicks go through onClick, which
 * validates input before calling receiveVerify or verifyCode; both send GET requests on the shared
 * client and act on the "code" field of the JSON reply. A successful code request starts the
 * countdown timer, which locks the send button until it finishes. A successful check opens
 * FindPassword2 for a result, and a RESULT_OK reply closes this screen too.
 */
package com.dradevel.cn.demand.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dradevel.cn.R;
import com.dradevel.cn.activity.BaseNewActivity;
import com.dradevel.cn.utils.HTextUtils;
import com.dradevel.cn.utils.RemoteLoginUtil;
import com.dradevel.cn.utils.UrlFactory;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码第一步
 */
public class FindPassword1 extends BaseNewActivity implements View.OnClickListener {

	View backImg;
	TextView titleText;
	TextView rightText;
	TextView sendVerify;// 发送验证码
	EditText phoneNumber;
	EditText verifyCode;

	/**
	 * One client is created in onCreate and shared by receiveVerify and verifyCode.
	 */
	AsyncHttpClient client = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_find_password_step1);
		client = new AsyncHttpClient();
		// The timer must exist before any click, because receiveVerify starts it and onDestroy
		// cancels it.
		task = new TimeTask();
		initView();
	}

	public void initView() {
		backImg = super.findViewById(R.id.activity_base_back_id);
		titleText = (TextView) super.findViewById(R.id.activity_base_title_id);
		rightText = (TextView) super.findViewById(R.id.activity_base_right_id);
		sendVerify = (TextView) super.findViewById(R.id.yanzheng_number_send);
		verifyCode = (EditText) super.findViewById(R.id.yanzheng_number_edit);
		titleText.setText("找回密码");
		rightText.setText("下一步");
		phoneNumber = (EditText) super.findViewById(R.id.phone_number_edit);
		backImg.setOnClickListener(this);
		rightText.setOnClickListener(this);
		sendVerify.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both fields are read and trimmed on every click, including the back button, so
		// surrounding spaces never reach the checks or the URL.
		String phoneNumberStr = phoneNumber.getText().toString().trim();
		String verityCodeStr = verifyCode.getText().toString().trim();
		switch (v.getId()) {
		case R.id.activity_base_back_id:
			finish();
			break;
		case R.id.activity_base_right_id:
			// The checks run in order and stop at the first failure, so only one toast appears;
			// the request is sent only when the phone number and code are both non-empty and pass
			// their format checks.
			if (TextUtils.isEmpty(phoneNumberStr)) {
				showToast("手机号不能为空");
			} else if (!HTextUtils.verityMobile(phoneNumberStr)) {
				showToast("手机号格式不对");
			} else if (TextUtils.isEmpty(verityCodeStr)) {
				showToast("验证码不能为空");
			} else if (!HTextUtils.verityCode(verityCodeStr)) {
				showToast("验证码格式不对");
			} else
				verifyCode(phoneNumberStr, verityCodeStr);
			break;
		case R.id.yanzheng_number_send:
			if (TextUtils.isEmpty(phoneNumberStr)) {
				showToast("手机号不能为空");
			} else if (!HTextUtils.verityMobile(phoneNumberStr)) {
				showToast("手机号格式不对");
			} else
				receiveVerify(phoneNumberStr);
			break;

		}

	}

	// 获取验证码
	public void receiveVerify(String mobile) {
		// The same "1" argument is also passed when the code is checked in verifyCode.
		String url = UrlFactory.sendVerificationCode(mobile, "1");
		Log.i("pas", url);
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String result = new String(responseBody);
				Log.i("msg", result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					String message = jsonObject.getString("msg");
					switch (code) {
					case 0:
						// Starting the countdown makes onTick disable the send button right away,
						// so the code cannot be requested again until onFinish runs.
						task.start();
						showToast(message);
						break;
					case 99:
						// Code 99 is handed to RemoteLoginUtil with this activity instead of
						// showing the server message.
						RemoteLoginUtil remote = new RemoteLoginUtil();
						remote.remoteLoginToDo(FindPassword1.this);
						break;
					// Code 4 shows a fixed "number not registered" message instead of the server's
					// msg text.
					case 4:
						showToast("抱歉此号码暂未在迷露注册");
						break;

					default:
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

			}
		});
	}

	// 检验验证码
	public void verifyCode(final String phone, String verify) {
		String url = UrlFactory.verifyCode(phone, "1", verify);
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String result = new String(responseBody);
				Log.i("msg", "result");
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					String message = jsonObject.getString("msg");
					switch (code) {
					case 0:
						showToast(message);
						// The checked phone number goes to the next step as the "phoneNumber"
						// extra; request code 100 ties the reply to onActivityResult below.
						Intent intent = new Intent(FindPassword1.this,
								FindPassword2.class);
						intent.putExtra("phoneNumber", phone);
						FindPassword1.this.startActivityForResult(intent, 100);
						break;
					case 99:
						RemoteLoginUtil remote = new RemoteLoginUtil();
						remote.remoteLoginToDo(FindPassword1.this);
						break;

					default:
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

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any request code is accepted, so a RESULT_OK from FindPassword2 after a successful reset
		// also closes this screen.
		if (resultCode == RESULT_OK) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops further onTick and onFinish calls from touching the views of a
		// destroyed activity.
		task.cancel();
		super.onDestroy();
	}

	private TimeTask task;

	// 定义一个倒计时的内部类
	private class TimeTask extends CountDownTimer {

		public TimeTask(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		public TimeTask(long millisInFuture) {
			super(millisInFuture, 1000);
		}

		public TimeTask() {
			// 61000 ms counted down in 1000 ms steps gives about a minute of lockout with one tick
			// per second.
			super(61000, 1000);
		}

		@Override
		public void onFinish() {
			sendVerify.setText("再次获取验证码");
			sendVerify.setClickable(true);
			sendVerify.setBackgroundResource(R.drawable.yanzheng_bg);
			sendVerify.setTextColor(getResources().getColor(
					R.color.demand_btn));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the leftover milliseconds, so 59500 ms left shows 59.
			sendVerify.setText((millisUntilFinished / 1000) + "秒后重发");
			sendVerify.setClickable(false);
			sendVerify.setBackgroundResource(R.drawable.demand_offer_no);
			sendVerify.setTextColor(getResources().getColor(
					R.color.text_color));
		}
	}


}
