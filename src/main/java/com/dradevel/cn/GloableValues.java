package com.dradevel.cn;

import android.content.Context;

import com.dradevel.cn.entity.AppMsgEntity;
import com.dradevel.cn.entity.JumpEntity;
import com.dradevel.cn.entity.UserInfo;
import com.dradevel.cn.utils.AppConfig;
import com.dradevel.cn.utils.DoCacheUtil;
import com.dradevel.cn.utils.UserUtils;

/**
 * App-wide state kept in memory: the login, a pending push jump and a card to share.
 */
public class GloableValues {
	public static boolean currentStatus = false;
	public static UserInfo currentUserBean;
	public static JumpEntity jumpEntity;
	public static AppMsgEntity msgEntity;

	/**
	 * Logs out: drops the login held in memory and the cached user, so that nothing restores it.
	 */
	public static void cleanData(Context context) {
		DoCacheUtil cache = DoCacheUtil.get(context);
		UserInfo info = (UserInfo) cache.getAsObject(UserUtils.NAME);
		if (info != null && info.getId() != null) {
			cache.remove(info.getId());
		}
		cache.remove(UserUtils.NAME);
		currentStatus = false;
		currentUserBean = null;
		jumpEntity = null;
		msgEntity = null;
		AppConfig.currentUserStatus = false;
		AppConfig.userInfo = null;
	}
}
