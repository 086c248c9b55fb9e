/*
 * Loads the cached UserInfo once, at construction, from DoCacheUtil under the key NAME. Login
 * counts as present when that object is non-null, and the getters fall back to defaults otherwise.
 */
package com.dradevel.cn.utils;

import android.content.Context;

import com.dradevel.cn.entity.UserInfo;

/**
 * 获取当前用户的id和key,便于每个界面使用。
 *
 */
public class UserUtils {
	
	public final static String NAME = "userInfo";
	private UserInfo info;
	
	public UserUtils(Context context){
		DoCacheUtil cache = DoCacheUtil.get(context);
		info = (UserInfo) cache.getAsObject(NAME);
	}
	
	public boolean checkLogin(){
		boolean isOK = false;
		if(info != null)
			isOK = true;
		return isOK;
	}
	public String getKey(){
		String value = "";
		if(info != null)
			value = info.getKey();
		return value;
	}
	
	public String getId(){
		String value = "";
		if(info != null)
			value = info.getId();
		return value;
	}
	
	/**
	 * Defaults to "0" rather than an empty string when no user is cached.
	 */
	public String getVip(){
		String value = "0";
		if(info != null){
			value = info.getVip();
		}
		return value;
	}
}
