/*
 * Last registration step. It collects a password, a phone number and an SMS code, then posts them
 * as a multipart request together with the profile held in the UserInfo passed as the "info"
 * extra. A successful response is parsed into AppConfig.userInfo, and a success dialog then logs
 * in to the chat server with the returned credentials before restarting the home screen. The
 * 60-second resend countdown survives leaving the screen: finish() saves the remaining time and
 * the wall-clock time to DoCacheUtil, and initView resumes whatever part of it is still left.
 */
package com.dradevel.cn.demand.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.dradevel.cn.CustomDialogOne;
import com.dradevel.cn.GloableValues;
import com.dradevel.cn.R;
import com.dradevel.cn.activity.BaseNewActivity;
import com.dradevel.cn.activity.HomeActivity;
import com.dradevel.cn.activity.LoginActivity;
import com.dradevel.cn.entity.UserInfo;
import com.dradevel.cn.utils.AppConfig;
import com.dradevel.cn.utils.DoCacheUtil;
import com.dradevel.cn.utils.HTextUtils;
import com.dradevel.cn.utils.ImageUtils;
import com.dradevel.cn.utils.KeyBoardUtils;
import com.dradevel.cn.utils.ParserUtils;
import com.dradevel.cn.utils.ToastUtils;
import com.dradevel.cn.utils.UrlFactory;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SetPasswordActivity extends BaseNewActivity implements
		View.OnClickListener {
	/**
	 * These cache keys hold the last phone a code was sent to, the wall-clock millis when the
	 * screen was left, and the countdown millis remaining at that moment.
	 */
	private static final String LASTSENDPHONE = "SetPassWordLastSendPhone";
	private static final String LASTSYSTIME = "SetPassWordSysTime";
	private static final String LEFTTIME = "SetPassWordLeftTime";
	private Button btn_verify;
	private EditText et_password, et_repeat_password;
	private EditText et_phone, et_verity;
	/**
	 * Set while a registration post is in flight, so repeated taps on submit don't send
	 * duplicates.
	 */
	private boolean isLoading = false;
	/**
	 * timeTask is the fresh countdown started by a successful code request; restoredTask resumes a
	 * countdown saved on an earlier visit.
	 */
	private TimeTask timeTask, restoredTask;

	private ProgressDialog dialog;
	private TextView tv_step;
	private UserInfo userInfo;
	private DoCacheUtil doCache;
	/**
	 * Updated on every tick and zeroed by onFinish; finish() reads it to decide whether to save or
	 * clear the countdown.
	 */
	private long millisLeft;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_password);
		initTitle();
		initParams();
		initView();
		setLitener();
	}

	private void initParams() {
		// A 61000 ms timer with 1 s ticks: the first tick arrives just under 61000, e.g. 60999 /
		// 1000 = 60, so the button starts at 60 seconds.
		timeTask = new TimeTask(61000);
		doCache = DoCacheUtil.get(this);
		// register() dereferences this profile, so the launching screen must supply the "info"
		// extra.
		userInfo = (UserInfo) getIntent().getSerializableExtra("info");
		initDialog();
	}

	private void initDialog() {
		dialog = new ProgressDialog(this);
		dialog.setTitle("提示");
		dialog.setMessage("正在注册，请稍等...");
		dialog.setCancelable(false);
	}

	public void closeDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	public void showDialog() {
		if (dialog != null) {
			dialog.show();
		}
	}

	// 初始化View ， 如果离开时间没跑完，就把剩余的时间继续跑
	private void initView() {
		et_password = (EditText) findViewById(R.id.et_password);
		et_repeat_password = (EditText) findViewById(R.id.et_repeat_password);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_verity = (EditText) findViewById(R.id.et_verity);
		btn_verify = (Button) findViewById(R.id.btn_verify);
		// LASTSYSTIME is written together with LEFTTIME in finish(), so both are read together
		// here.
		if (doCache.getAsString(LEFTTIME) != null) {
			if (doCache.getAsString(LASTSENDPHONE) != null) {
				et_phone.setText(doCache
						.getAsString(LASTSENDPHONE));
			}
			long leftTime = Long.valueOf(doCache.getAsString(LEFTTIME));
			long lastSysTime = Long.valueOf(doCache.getAsString(LASTSYSTIME));
			// 上次离开时 时间是否已经过了
			if (System.currentTimeMillis() - lastSysTime < leftTime) {
				leftTime -= (System.currentTimeMillis() - lastSysTime);
				// This restored timer is kept apart from the timeTask field that sendVerity
				// starts; onDestroy cancels both.
				restoredTask = new TimeTask(leftTime);
				restoredTask.start();
			}
		}
	}

	private void initTitle() {
		findViewById(R.id.tv_login).setVisibility(View.GONE);
		findViewById(R.id.register_back).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.register_title)).setText("设置密码");
		findViewById(R.id.register_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_step = (TextView) findViewById(R.id.tv_step);
		tv_step.setText("提交");
	}

	private void setLitener() {
		findViewById(R.id.tv_step).setOnClickListener(this);
		btn_verify.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_verify:
			KeyBoardUtils.closeKeybords(v, this);
			sendVerity();
			break;
		case R.id.tv_step:
			KeyBoardUtils.closeKeybords(v, this);
			register();
			break;
		}
	}

	private void sendVerity() {
		AsyncHttpClient client = new AsyncHttpClient();
		final String mobile = et_phone.getText().toString().trim();
		// The number is validated before any request is made; nothing is cached on a bad number.
		if (!HTextUtils.verityMobile(mobile)) {
			showToast("手机号格式不对");
		} else {
			String url = UrlFactory.sendVerificationCode(mobile, "0");
			client.get(url, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String json = new String(responseBody);
					Log.i("msg", json);
					// Only a successful response records the phone and locks the button with the
					// countdown. The server's message is shown whatever the outcome.
					if (ParserUtils.isOK(json)) {
						doCache.put(LASTSENDPHONE, mobile);
						timeTask.start();
					}
					showToast(ParserUtils.getMsg(json));
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
					showToast("您的网络不给力，请稍候再试！");
				}

			});
		}

	}

	@Override
	protected void onDestroy() {
		// Both timers are cancelled so no tick touches the button after the activity is gone.
		timeTask.cancel();
		if (restoredTask != null) {
			restoredTask.cancel();
		}
		super.onDestroy();
	}

	// 倒计时 TimeTask
	private class TimeTask extends CountDownTimer {
		public TimeTask(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		public TimeTask(long millisInFuture) {
			super(millisInFuture, 1000);
		}

		@Override
		public void onFinish() {
			// Zeroing makes finish() drop the saved countdown instead of storing it.
			millisLeft = 0;
			btn_verify.setText("再次获取验证码");
			btn_verify.setClickable(true);
			btn_verify.setBackgroundResource(R.drawable.yanzheng_bg);
			btn_verify.setTextColor(getResources().getColor(R.color.demand_btn));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// 记录剩余时间，离开页面时保存
			millisLeft = millisUntilFinished;
			// Integer division truncates, so 59400 ms shows as 59.
			btn_verify.setText(millisUntilFinished / 1000 + "秒后重发");
			btn_verify.setClickable(false);
			btn_verify.setBackgroundResource(R.drawable.demand_offer_no);
			btn_verify.setTextColor(getResources().getColor(R.color.text_color));
		}
	};

	// 注册时候的请求
	private void register() {
		AsyncHttpClient client = new AsyncHttpClient();
		final String password = et_password.getText().toString().trim();
		String rePassword = et_repeat_password.getText().toString().trim();
		String mobile = et_phone.getText().toString().trim();
		String verify = et_verity.getText().toString().trim();
		// The profile image path is wrapped before validation; the file is only opened when the
		// params are built.
		final File head = new File(userInfo.getHead());

		// Checks run in order and stop at the first failure. A mismatched repeat password also
		// clears that field. An empty code skips the request without an explicit return, because
		// the request lives in the final else.
		if (!HTextUtils.verityPassword(password)) {
			showToast("密码长度为6-18位字母或者数字");
			return;
		} else if (!password.equals(rePassword)) {
			showToast("两次输入密码不一致");
			et_repeat_password.setText("");
			return;
		} else if (!HTextUtils.verityMobile(mobile)) {
			showToast("手机号输入格式不对");
			return;
		} else if (TextUtils.isEmpty(verify)) {
			showToast("请输入验证码");
		} else {
			String url = UrlFactory.registerUrl;
			RequestParams params = new RequestParams();
			// If the image file is missing, the error is only printed and the request goes out
			// without "head".
			try {
				params.put("head", head);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			params.put("name", userInfo.getName());
			params.put("sex", userInfo.getSex());
			params.put("province", userInfo.getProvince_id());
			params.put("city", userInfo.getCity_id());
			params.put("email", userInfo.getEmail());
			params.put("milu", userInfo.getMilu());
			params.put("cname", userInfo.getCname());
			// 多选要佳添加[]
			params.put("cposition", toJSONArr(userInfo.getCposition()));
			params.put("ctype", toJSONArr(userInfo.getCtype()));
			params.put("centity", toJSONArr(userInfo.getCentity()));
			params.put("location", userInfo.getLocation());

			// 多选
			params.put("country", toJSONArr(userInfo.getCountry()));
			params.put("category", toJSONArr(userInfo.getCategory()));
			params.put("pass", password);
			params.put("mobile", mobile);
			params.put("verify", verify);
			Log.i("msg", userInfo.toString());
			// The params are built on every tap, but the post is sent only when no earlier one is
			// pending.
			if (!isLoading) {
				isLoading = true;
				showDialog();
				client.post(url, params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						closeDialog();
						isLoading = false;
						String json = new String(responseBody);
						try {
							JSONObject root = new JSONObject(json);
							// The status is checked on the raw text, and the "data" object is then
							// mapped onto UserInfo with fastjson. A JSONException is only printed;
							// the progress dialog is already closed by then.
							if (ParserUtils.isOK(json)) {

								JSONObject jsonData = root.getJSONObject("data");
								AppConfig.userInfo = JSON.parseObject(
										jsonData.toString(), UserInfo.class);
								initSuccess(head);
							} else {
								ToastUtils.show(SetPasswordActivity.this,
										ParserUtils.getMsg(json));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {

						// A network failure resets state without showing any message.
						isLoading = false;
						closeDialog();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						isLoading = false;
					}

				});
			}

		}
	}

	/**
	 * Turns "a b c" into ["a","b","c"] as text; null or empty input gives "". Adjacent spaces
	 * produce empty entries, e.g. "a  b" gives ["a","","b"].
	 */
	public String toJSONArr(String text) {
		String result = "";
		if (!TextUtils.isEmpty(text)) {
			result += "[";
			String[] arr = text.split(" ");
			for (int i = 0; i < arr.length; i++) {
				result += "\"" + arr[i] + "\",";
			}
			// Strips the trailing comma left after the last element.
			result = result.substring(0, result.length() - 1);
			result += "]";
			return result;
		}
		return result;
	}

	@Override
	public void finish() {
		// 计时大于1s就马上保存文件
		// 而不需要等到最后 判断时间的时候才需要重新设置
		if (millisLeft > 1000) {
			doCache.put(LEFTTIME, String.valueOf(millisLeft));
			doCache.put(LASTSYSTIME, String.valueOf(System.currentTimeMillis()));
		} else {
			if (doCache.getAsString(LEFTTIME)!=null) {
				doCache.remove(LEFTTIME);
			}
			if (doCache.getAsString(LASTSYSTIME)!=null) {
				doCache.remove(LASTSYSTIME);
			}
		}
		super.finish();
	}

	private void loginHX(final String username, String password,
			final File head) {
		// Called only from the success dialog, using the chat id and password returned by
		// registration.
		EMChatManager.getInstance().login(username, password, new EMCallBack() {
			@Override
			public void onSuccess() {
				Log.e("pid", "登录成功");
				Log.e("pid", "登录成功-获取会话成功");
				// Both global login flags are set, and the user is cached under "userInfo", the
				// key SetActivity checks for login.
				AppConfig.currentUserStatus = true;
				GloableValues.currentStatus = true;
				GloableValues.currentUserBean = AppConfig.userInfo;

				doCache.put("userInfo", AppConfig.userInfo);
				// 删除 缓存数据
				if (head.exists()) {
					head.delete();
				}
				if (ImageUtils.getHeadFirstStepImage().exists()) {
					ImageUtils.getHeadFirstStepImage().delete();
				}
				// Any existing home screen is finished, and the new one is started with NEW_TASK |
				// CLEAR_TASK, so the registration screens leave the back stack.
				if (HomeActivity.getInstance() != null) {
					HomeActivity.getInstance().finish();
				}
				Intent intent = new Intent(SetPasswordActivity.this,
						HomeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				SetPasswordActivity.this.finish();
			}

			@Override
			public void onProgress(int progress, String status) {

				Log.e("pid", "登录中");
			}

			@Override
			public void onError(int code, String message) {
				Log.e("pid", "登录失败");
				// On a failed chat login both flags are cleared and the user is sent to the login
				// screen; registration itself has already succeeded.
				AppConfig.currentUserStatus = false;
				GloableValues.currentStatus = false;
				startActivity(new Intent(SetPasswordActivity.this,
						LoginActivity.class));
				SetPasswordActivity.this.finish();
			}
		});
	}

	// 注册成功后弹窗，确定后登录环信
	private void initSuccess(final File head) {
		// The dialog cannot be cancelled, so the chat login starts only when its button is tapped.
		new CustomDialogOne.Builder(this).setContent("恭喜您已成功注册迷露账号")
				.setCancelable(false).setContentCenter(true)
				.setOnConfirmLisenter("确定", new CustomDialogOne.OnConfirmLisenter() {
					@Override
					public void onClick(CustomDialogOne dialog, View v) {
						dialog.dismiss();
						loginHX(AppConfig.userInfo.getHx_id(),AppConfig.userInfo.getHx_pass(), head);
					}
				}).create().show();
	}
}
