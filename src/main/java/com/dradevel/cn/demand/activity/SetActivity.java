/*
 * Settings screen that sends each row tap through one onClick switch. Change-number,
 * change-password and clear-cache require a "userInfo" object in DoCacheUtil and otherwise open
 * the login screen, while the blacklist row checks AppConfig.currentUserStatus instead. Clearing
 * the cache takes two dialogs: a confirmation, then a success notice. Logging out waits for the
 * chat server's logout callback, then unbinds push, wipes local user data and the database, and
 * opens the login screen.
 */
package com.dradevel.cn.demand.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.dradevel.cn.CustomDialog;
import com.dradevel.cn.CustomDialogOne;
import com.dradevel.cn.GloableValues;
import com.dradevel.cn.R;
import com.dradevel.cn.activity.BaseNewActivity;
import com.dradevel.cn.activity.BlackListActivity;
import com.dradevel.cn.activity.HomeActivity;
import com.dradevel.cn.activity.LoginActivity;
import com.dradevel.cn.db.DbOpenHelper;
import com.dradevel.cn.engin.ContactsProvider;
import com.dradevel.cn.entity.UserInfo;
import com.dradevel.cn.fragment.ChatAllHistoryFragment;
import com.dradevel.cn.utils.AppConfig;
import com.dradevel.cn.utils.DoCacheUtil;
import com.dradevel.cn.utils.UserUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.android.tpush.XGPushManager;

public class SetActivity extends BaseNewActivity implements View.OnClickListener{
	
	/**
	 * Title-bar and row views are looked up once in initalTitle; onClick tells them apart by view
	 * id.
	 */
	View backImg;
	TextView titleText, rightText;
	RelativeLayout  rl_call;
	RelativeLayout changenum,changePassword,message,backName ,stateMent,quitUser,cleanCache;
	
	private TextView exit_text;
	private UserUtils userUtils ;

	/**
	 * Per-context cache that onClick reads to decide whether a user is logged in.
	 */
	private DoCacheUtil cache;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		cache=DoCacheUtil.get(this);
		userUtils = new UserUtils(this);
		initalTitle();
		initalUiData();

	}

	private void initalTitle() {
		backImg = super.findViewById(R.id.activity_base_back_id);
		titleText = (TextView) super.findViewById(R.id.activity_base_title_id);
		rightText = (TextView) super.findViewById(R.id.activity_base_right_id);
		changenum=(RelativeLayout) super.findViewById(R.id.rl_changenum);
		changePassword=(RelativeLayout) super.findViewById(R.id.rl_change_password);
		message=(RelativeLayout) super.findViewById(R.id.rl_message);
		backName=(RelativeLayout) super.findViewById(R.id.rl_back_name);
		stateMent=(RelativeLayout) super.findViewById(R.id.rl_shengming);
		quitUser=(RelativeLayout) super.findViewById(R.id.rl_quit_user);
		rl_call=(RelativeLayout) findViewById(R.id.rl_call);
		cleanCache=(RelativeLayout) super.findViewById(R.id.rl_clean_cache);
		
		exit_text=(TextView) super.findViewById(R.id.exit_text);
		
		// The quit row is hidden when UserUtils reports no login, so exitLogin is only reachable
		// by a logged-in user.
		if(!userUtils.checkLogin()){
			quitUser.setVisibility(View.GONE);
		}
		
		backImg.setOnClickListener(this);
		rightText.setOnClickListener(this);
		changenum.setOnClickListener(this);
		changePassword.setOnClickListener(this);
		message.setOnClickListener(this);
		backName.setOnClickListener(this);
		stateMent.setOnClickListener(this);
		quitUser.setOnClickListener(this);
		cleanCache.setOnClickListener(this);
		rl_call.setOnClickListener(this);
	}
	

	private void initalUiData() {
		titleText.setText("设置");
		rightText.setText("");
	}


	@Override
	public void onClick(View v) {
		// The cached user is re-read on every tap, so a login finished on LoginActivity is seen
		// when the user comes back here without recreating this screen.
		UserInfo info=(UserInfo) cache.getAsObject("userInfo");
		switch (v.getId()) {
		case R.id.activity_base_back_id:
			finish();
			break;
		case R.id.rl_changenum:
			if(info!=null){
				Intent intent=new Intent(SetActivity.this,ChangeNumActivity.class);
				startActivity(intent);
			}else{
				toLogin();
			}
			break;
		case R.id.rl_change_password:
			if(info!=null){
				Intent intent=new Intent(this,ChangePasswordActivity.class); 
				startActivity(intent);
			}else{
				toLogin();
			}
			break;
		case R.id.rl_message:
			Intent messageIntent=new Intent(this,MessageToastActivity.class);
			startActivity(messageIntent);
			break;
		case R.id.rl_back_name:
			// Unlike the rows around it, this row is gated by the global status flag rather than
			// the cached user object.
			if(AppConfig.currentUserStatus){
				startActivity(new Intent(this,BlackListActivity.class));
			}else{
				toLogin();
			}
			break;
			
		case R.id.rl_clean_cache:		//清除缓存
			if(info!=null){
				cleanChache();
			}else{
				toLogin();
			}
			break;
		case R.id.rl_shengming:
			Intent protocolIntent=new Intent(this,ServiceProtocolActivity.class);
			startActivity(protocolIntent);
			break;
			
		case R.id.rl_call:
			initCallDailog();
			break;
			
		case R.id.rl_quit_user:
			exitLogin();
			break;
		default:
			break;
		}
	}

	/**
	 * 退出当前登录
	 */
	private void exitLogin() {
		// Logout is asynchronous; local data is cleared only in onSuccess, so a failed logout
		// leaves the user's data and screens in place.
		EMChatManager.getInstance().logout(new EMCallBack() {

			@Override
			public void onSuccess() {

				// 解除推送绑定
				XGPushManager.registerPush(getApplicationContext(), "*");
				XGPushManager.unregisterPush(getApplicationContext());

				// 清空用户数据
				GloableValues.cleanData(SetActivity.this);
				ContactsProvider.cleanData();
				// The database is closed after the global values and contacts are wiped.
				DbOpenHelper.getInstance(SetActivity.this).closeDB();

				// LoginActivity is started before the home screen and this screen are finished, so
				// the task keeps a visible activity.
				startActivity(new Intent(SetActivity.this, LoginActivity.class));
				HomeActivity.getInstance().finish();

				SetActivity.this.finish();

			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, final String error) {
				// The callback is not guaranteed to run on the main thread, so the toast is posted
				// there.
				SetActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(SetActivity.this,
								"退出失败：" + error, Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}
	
	/**
	 * 清除缓存
	 */
	private void cleanChache(){
		// The button wired to OnConfirmLisenter only dismisses the dialog, while the one wired to
		// OnCancelLisenter does the clearing. Turning off cancelable means only these buttons
		// close it.
		new CustomDialog.Builder(this).setContent("清理缓存将删除本机上的聊天记录，是否确定清理").setCancelable(false).setContentCenter(false)
					.setOnConfirmLisenter("取消", new CustomDialog.OnConfirmLisenter() {
					@Override
					public void onClick(CustomDialog dialog, View v) {
							dialog.dismiss();
							}
						}).setOnCancelLisenter("确定",new CustomDialog.OnCancelLisenter() {
					@Override
					public void onClick(CustomDialog dialog, View v) {
							// The chat list fragment may not exist, so chat history is cleared
							// only when there is an instance. The image loader's memory and disk
							// caches are cleared either way.
							ChatAllHistoryFragment chatFragment=ChatAllHistoryFragment.getInstance();
							if(chatFragment!=null){
								chatFragment.cleanChatCache();
							}
							ImageLoader.getInstance().clearMemoryCache();
							ImageLoader.getInstance().clearDiskCache();
							// The success dialog is opened before this dialog is dismissed.
							initCleanSuccess();
							dialog.dismiss();
							}
					}).create().show();
	}
	
	/**
	 * 清理成功后弹出的dialog
	 */
	public void initCleanSuccess(){
		new CustomDialogOne.Builder(this).setContent("你已成功清理本机缓存").setCancelable(false).setContentCenter(true)
		.setOnConfirmLisenter("确定", new CustomDialogOne.OnConfirmLisenter() {
			
			@Override
			public void onClick(CustomDialogOne dialog, View v) {
				dialog.dismiss();
			}
		}).create().show();
	}
	
	private void initCallDailog(){
		CustomDialog.Builder builder=new CustomDialog.Builder(this);
		builder.setContent(getString(R.string.call_phone)).setOnConfirmLisenter("取消", new CustomDialog.OnConfirmLisenter() {
			@Override
			public void onClick(CustomDialog dialog, View v) {
				dialog.dismiss();
			}
		}).setOnCancelLisenter("呼叫", new CustomDialog.OnCancelLisenter() {
			@Override
			public void onClick(CustomDialog dialog, View v) {
				// ACTION_DIAL only opens the dialer with the number filled in; the user still has
				// to place the call.
				Intent intent=new Intent(Intent.ACTION_DIAL,Uri.parse("tel://01000000000"));
				startActivity(intent);
				dialog.dismiss();
			}
		}).create().show();
	}
	
	/**
	 * 未登陆的话，跳转到登陆界面
	 */
	public void toLogin(){
		// This screen is not finished, so backing out of login returns here.
		Intent intent=new Intent(this,LoginActivity.class); 
		startActivity(intent);
	}
}
