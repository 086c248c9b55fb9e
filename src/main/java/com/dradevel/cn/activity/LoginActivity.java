/*
 * The server login posts mobile and password, and its "data" object becomes a UserInfo whose chat
 * account and password sign in to chat. On chat success the user is stored and the friend list,
 * then the black list, are fetched and saved locally before a fresh HomeActivity opens as the only
 * screen of the task. One progress dialog covers the whole chain. Every failure path dismisses it,
 * and so does the end of the sync.
 */
package com.dradevel.cn.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dradevel.cn.GloableValues;
import com.dradevel.cn.R;
import com.dradevel.cn.db.BlacksDao;
import com.dradevel.cn.db.ContactsDao;
import com.dradevel.cn.demand.activity.FindPassword1;
import com.dradevel.cn.demand.activity.RegisterOneActivity;
import com.dradevel.cn.engin.ContactsProvider;
import com.dradevel.cn.entity.UserInfo;
import com.dradevel.cn.utils.AppConfig;
import com.dradevel.cn.utils.DoCacheUtil;
import com.dradevel.cn.utils.ParserUtils;
import com.dradevel.cn.utils.UrlFactory;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Logs in with mobile and password, then signs in to chat with the account the server returns.
 * The user counts as logged in (cache "userInfo", GloableValues, AppConfig) once both succeed.
 */
public class LoginActivity extends BaseNewActivity implements View.OnClickListener {

	private EditText et_mobile;
	private EditText et_password;
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		((TextView) findViewById(R.id.activity_base_title_id)).setText("登录");
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		et_password = (EditText) findViewById(R.id.et_password);
		findViewById(R.id.activity_base_back_id).setOnClickListener(this);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.tv_register).setOnClickListener(this);
		findViewById(R.id.tv_forget_password).setOnClickListener(this);

		dialog = new ProgressDialog(this);
		dialog.setMessage("登录中，请稍后");
		// The user cannot dismiss the dialog; only the code paths below close it.
		dialog.setCancelable(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_base_back_id:
			finish();
			break;
		case R.id.btn_login:
			login();
			break;
		case R.id.tv_register:
			startIntent(RegisterOneActivity.class);
			break;
		case R.id.tv_forget_password:
			startIntent(FindPassword1.class);
			break;
		default:
			break;
		}
	}

	private void login() {
		String mobile = et_mobile.getText().toString().trim();
		// The password is trimmed too, so leading and trailing spaces are never sent.
		String pass = et_password.getText().toString().trim();
		if (TextUtils.isEmpty(mobile)) {
			showToast("手机号不能为空");
			return;
		}
		if (TextUtils.isEmpty(pass)) {
			showToast("密码不能为空");
			return;
		}
		dialog.show();
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		params.put("pass", pass);
		new AsyncHttpClient().post(UrlFactory.loginUrl, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);
				// A reply that ParserUtils marks as not OK shows the server's message and ends the
				// attempt.
				if (!ParserUtils.isOK(json)) {
					dialog.dismiss();
					showToast(ParserUtils.getMsg(json));
					return;
				}
				try {
					JSONObject data = new JSONObject(json).getJSONObject("data");
					// Parsed again with fastjson so the whole object maps onto UserInfo.
					loginHX(JSON.parseObject(data.toString(), UserInfo.class));
				} catch (JSONException e) {
					e.printStackTrace();
					dialog.dismiss();
					showToast("json解析异常");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				dialog.dismiss();
				showToast(getResources().getString(R.string.app_network_faild));
			}
		});
	}

	private void loginHX(final UserInfo info) {
		EMChatManager.getInstance().login(info.getHx_id(), info.getHx_pass(), new EMCallBack() {

			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// "userInfo" is the key ChatActivity.getNickName reads back.
						DoCacheUtil.get(LoginActivity.this).put("userInfo", info);
						AppConfig.userInfo = info;
						AppConfig.currentUserStatus = true;
						GloableValues.currentUserBean = info;
						GloableValues.currentStatus = true;
						ContactsProvider.cleanData();
						// Starts the chain with the friend list; the black list follows from next.
						syncList(info, true);
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, final String message) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						// Nothing is stored locally on this path, since the cache and flags are
						// set only on chat success.
						showToast("登录失败：" + message);
					}
				});
			}
		});
	}

	/**
	 * Stores the friends, then the black list, on the phone as SplashActivity does for a cached
	 * user; the contacts, chat and black list screens read them from there. Then opens home.
	 */
	private void syncList(final UserInfo info, final boolean friends) {
		// The flag picks the URL, the DAO that saves the reply and whether next continues to the
		// black list.
		String url = friends ? UrlFactory.FRIEND_LIST : UrlFactory.BLACK_LIST;
		// id and key are appended to the query without URL encoding.
		new AsyncHttpClient().get(url + "?id=" + info.getId() + "&key=" + info.getKey(), new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);
				// A not-OK reply or a network failure skips saving but still continues. Example: a
				// failed friend list still requests the black list, and home still opens.
				if (ParserUtils.isOK(json)) {
					List<UserInfo> list = JSON.parseArray(JSON.parseObject(json).getString("data"), UserInfo.class);
					if (friends) {
						new ContactsDao(LoginActivity.this).saveContactList(list);
					} else {
						new BlacksDao(LoginActivity.this).saveBlackList(list);
					}
				}
				next();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				next();
			}

			// Only the black-list call ends the login; the friend-list call hands on to it.
			private void next() {
				if (friends) {
					syncList(info, false);
					return;
				}
				dialog.dismiss();
				// A fresh HomeActivity reads the logged-in user in onCreate.
				if (HomeActivity.getInstance() != null) {
					HomeActivity.getInstance().finish();
				}
				Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
				// CLEAR_TASK with NEW_TASK removes the other activities of the task, leaving
				// HomeActivity as its root.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			}
		});
	}
}
