/*
 * Changes the account password. modifyPassWord checks that the current password and both new
 * entries are non-empty, then posts them with the cached id and key, and closes the screen when
 * the server returns code 0. Any other code, or a network failure, leaves the form open and shows
 * a toast.
 */
package com.dradevel.cn.demand.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dradevel.cn.R;
import com.dradevel.cn.activity.BaseNewActivity;
import com.dradevel.cn.entity.UserInfo;
import com.dradevel.cn.utils.DoCacheUtil;
import com.dradevel.cn.utils.UrlFactory;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends BaseNewActivity implements
		View.OnClickListener {

	View backImg;
	TextView titleText;
	TextView rightText;

	EditText passWordEdit;
	EditText newPassWordEdit1;
	EditText newPassWordEdit2;

	UserInfo info;
	private DoCacheUtil doCaChe;

	AsyncHttpClient client;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);

		client = new AsyncHttpClient();

		initalTitle();
		initalUiData();
	}

	private void initalTitle() {
		backImg = super.findViewById(R.id.activity_base_back_id);
		titleText = (TextView) super.findViewById(R.id.activity_base_title_id);
		rightText = (TextView) super.findViewById(R.id.activity_base_right_id);
		passWordEdit = (EditText) super
				.findViewById(R.id.tv_detail_password);
		newPassWordEdit1 = (EditText) super
				.findViewById(R.id.tv_detail_newpassword1);
		newPassWordEdit2 = (EditText) super
				.findViewById(R.id.tv_detail_newpassword2);

		backImg.setOnClickListener(this);
		rightText.setOnClickListener(this);
	}

	private void initalUiData() {

		titleText.setText("密码修改");
		rightText.setText("提交");

		doCaChe = DoCacheUtil.get(this);
		// Read once here; when nothing is cached, info is null and the request goes out without id
		// and key.
		info = (UserInfo) doCaChe.getAsObject("userInfo");
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.activity_base_back_id:
			finish();
			break;
		case R.id.activity_base_right_id:
			modifyPassWord();
			break;
		default:
			break;
		}
	}

	/**
	 * Reads and trims the three fields at click time, so leading and trailing spaces never reach
	 * the server.
	 */
	public void modifyPassWord() {
		String password = passWordEdit.getText().toString().trim();
		String newPassWord1 = newPassWordEdit1.getText().toString().trim();
		String newPassWord2 = newPassWordEdit2.getText().toString().trim();

		// Only emptiness is checked on this side. The two new passwords are not compared here;
		// both are sent, as newpass1 and newpass2.
		if (TextUtils.isEmpty(password)) {
			showToast("密码不能为空");
		} else if (TextUtils.isEmpty(newPassWord1)) {
			showToast("新密码不能为空");
		} else if (TextUtils.isEmpty(newPassWord2)) {
			showToast("确认密码不能为空");
		} else {

			String url = UrlFactory.modifyPassUrl;
			RequestParams params = new RequestParams();
			if (info != null) {
				params.add("id", info.getId());
				params.add("key", info.getKey());
			}
			params.add("password", password);
			params.add("newpass1", newPassWord1);
			params.add("newpass2", newPassWord2);

			client.post(url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					String result = new String(responseBody);
					Log.i("msg", "result");

					try {
						JSONObject object = new JSONObject(result);
						int errorCode = object.getInt("code");
						String message = object.getString("msg");

						// Code 0 closes the screen and shows the server's message; every other
						// code shows the message and keeps the entries. A reply that fails JSON
						// parsing is only printed to the log.
						switch (errorCode) {
						case 0:
							 finish();
							showToast(message);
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
					showToast(getResources().getString(R.string.app_network_faild));
				}
			});
		}

	}

}
