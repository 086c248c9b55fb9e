/*
 * Signs the user out after a login elsewhere by stopping push, clearing stored user data, contacts
 * and the local database, and logging out of chat, then opens HomeActivity with the "conflict"
 * extra set to true.
 */
package com.dradevel.cn.utils;

import android.app.Activity;
import android.content.Intent;

import com.easemob.chat.EMChatManager;
import com.dradevel.cn.GloableValues;
import com.dradevel.cn.activity.HomeActivity;
import com.dradevel.cn.db.DbOpenHelper;
import com.dradevel.cn.engin.ContactsProvider;
import com.tencent.android.tpush.XGPushManager;

/**
 * 异地登录处理工具类
 */

public class RemoteLoginUtil {

	public void remoteLoginToDo(Activity activity) {

		// 注销信鸽推送
		XGPushManager.registerPush(activity.getApplicationContext(), "*");
		XGPushManager.unregisterPush(activity.getApplicationContext());
		// 清除用户登录数据
		GloableValues.cleanData(activity);

		ContactsProvider.cleanData();

		DbOpenHelper.getInstance(activity).closeDB();
		EMChatManager.getInstance().logout();

		activity.startActivity(new Intent(activity, HomeActivity.class)
				.putExtra("conflict", true));
	}
}
