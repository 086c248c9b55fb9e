/*
 * Runs the second step of password recovery: it takes the phone number passed in by FindPassword1,
 * checks the new password and its confirmation, and POSTs a reset. The request carries the number,
 * the password, and an MD5 sign built from both. On success, a dialog that cannot be cancelled
 * waits for confirmation, then returns RESULT_OK so the first step closes too.
 */
package com.dradevel.cn.demand.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dradevel.cn.CustomDialogOne;
import com.dradevel.cn.R;
import com.dradevel.cn.activity.BaseNewActivity;
import com.dradevel.cn.utils.HTextUtils;
import com.dradevel.cn.utils.MD5Utils;
import com.dradevel.cn.utils.RemoteLoginUtil;
import com.dradevel.cn.utils.UrlFactory;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码第二步
 */
public class FindPassword2 extends BaseNewActivity implements View.OnClickListener {

	View backImg;
	TextView titleText;
	TextView rightText;
	private EditText passWordEdit;
	private EditText passWordEditComfirm;

	String phoneNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_find_password_step2);
		initView();
		// The number is read after initView, but it is only used when the submit button is
		// clicked.
		phoneNumber = getIntent().getStringExtra("phoneNumber");
	}

	public void initView() {
		backImg = super.findViewById(R.id.activity_base_back_id);
		titleText = (TextView) super.findViewById(R.id.activity_base_title_id);
		rightText = (TextView) super.findViewById(R.id.activity_base_right_id);
		titleText.setText("找回密码");
		rightText.setText("提交");
		backImg.setOnClickListener(this);
		rightText.setOnClickListener(this);
		// The new-password field reuses the phone_number_edit id from this screen's layout, so the
		// id does not describe the content.
		passWordEdit = (EditText) findViewById(R.id.phone_number_edit);
		passWordEditComfirm = (EditText) findViewById(R.id.phone_number_confirm_edit);
	}

	@Override
	public void onClick(View v) {
		String passWord = passWordEdit.getText().toString().trim();
		String passWordComfirm = passWordEditComfirm.getText().toString().trim();
		switch (v.getId()) {
		case R.id.activity_base_back_id:
			finish();
			break;

		case R.id.activity_base_right_id:
			// The password format is checked before the match with the confirmation. The sign is
			// the MD5 of phone number, password and a fixed suffix joined in that order, so the
			// server must use the same order to check it.
			if (!HTextUtils.verityPassword(passWord)) {
				showToast("密码格式不对");
			} else if (!passWord.equals(passWordComfirm)) {
				showToast("两次输入的密码不一样");
			} else
				reSetPassWord(phoneNumber, passWord,
						MD5Utils.getMd5Value(phoneNumber + passWord
								+ "YOUR_SIGN_SALT"));

			break;
		}

	}

	public void reSetPassWord(String phone, String password, String sign) {
		// A new client is built on each submit; the mobile, password and sign go as POST form
		// parameters to the fixed reset URL.
		AsyncHttpClient client = new AsyncHttpClient();
		String url = UrlFactory.resetPassUrl;
		Log.i("msg", url);
		RequestParams param = new RequestParams();
		param.put("mobile", phone);
		param.put("password", password);
		param.put("sign", sign);
		client.post(url, param, new AsyncHttpResponseHandler() {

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
						// On code 0, the dialog is the only path that ends this screen with
						// RESULT_OK; other codes show a toast or are passed to RemoteLoginUtil.
						initConfirmDiaLog(
								"您已成功修改密码，请前往登录页进行登录",
								new CustomDialogOne.OnConfirmLisenter() {

									@Override
									public void onClick(CustomDialogOne dialog,
											View customView) {
										Intent intent = new Intent();
										// RESULT_OK is what makes FindPassword1's onActivityResult
										// finish that screen as well.
										setResult(RESULT_OK, intent);
										finish();
									}
								});
						break;
					case 99:
						RemoteLoginUtil remote = new RemoteLoginUtil();
						remote.remoteLoginToDo(FindPassword2.this);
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

	// 出现确认对话框
	public void initConfirmDiaLog(String content,
			CustomDialogOne.OnConfirmLisenter onConfirmLisenter) {
		CustomDialogOne.Builder builder = new CustomDialogOne.Builder(this);
		// Turning off cancel means back cannot dismiss the dialog, so the user must press the
		// confirm button.
		builder.setContent(content)
				.setOnConfirmLisenter("确定", onConfirmLisenter)
				.setCancelable(false).create().show();
	}

}
