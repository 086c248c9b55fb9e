package com.dradevel.cn.utils;

import com.dradevel.cn.entity.UserInfo;

/**
 * 用来存放一些放在内存里的数据
 */
public class AppConfig {

	/**
	 * 用户的登录状态
	 */
	public static boolean currentUserStatus = false;

	/* 用户信息*/
	public static UserInfo userInfo;

}
