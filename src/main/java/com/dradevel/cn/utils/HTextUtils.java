/*
 * Input validators: each returns false for null or empty input, then applies String.matches, which
 * succeeds only when the whole string fits the pattern.
 */
package com.dradevel.cn.utils;

/**
 * @Description 文本内容处理类
 */
public class HTextUtils {

	/**
	 * 验证手机号
	 * @param number
	 * @return 
	 */
	public static boolean verityMobile(String number) {
		if (number == null || number.length() == 0)
			return false;
		// Accepts "1" followed by ten digits, optionally preceded by "86" and then an optional
		// "0".
		String reg = "^(86)?0?1\\d{10}$";
		return number.matches(reg);
	}

	/**
	 * 验证邮箱
	 * @param email
	 * @return 
	 */
	public static boolean verityEmail(String email) {
		if (email == null || email.length() == 0)
			return false;
		String reg = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
		return email.matches(reg);
	}
	
	/**
	 * 验证密码
	 * @param password
	 * @return
	 */
	public static boolean verityPassword(String password) {
		if (password == null || password.length() == 0)
			return false;
		// Six to eighteen characters, each a letter, digit, underscore, '#' or '@'.
		String reg = "^[A-Za-z0-9_#@]{6,18}$";
		return password.matches(reg);
	}
	
	/**
	 * 验证米露号
	 * @param milu
	 * @return
	 */
	public static boolean verityMilu(String milu) {
		if (milu == null || milu.length() == 0)
			return false;
		// One to twelve ASCII letters or digits; no anchors are needed because matches covers the
		// whole string.
		String reg = "[A-Za-z0-9]{1,12}";
		return milu.matches(reg);
	}
	
	/**
	 * 验证验证码
	 * @param code
	 * @return
	 */
	public static boolean verityCode(String code) {
		if (code == null || code.length() == 0)
			return false;
		String reg = "^\\d{6}$";
		return code.matches(reg);
	}
	
	/**
	 * 验证用户名，数字字母下划线，12位
	 * @param userName
	 * @return
	 */
	public static boolean isUserName(String userName){
		// In Java, \w means ASCII letters, digits and underscore, and exactly twelve of them are
		// required.
		return userName != null && userName.length() != 0 && userName.matches("\\w{12}");
	}
	
	/**
	 * 验证是否是自己平台网址
	 * @param webSite
	 * @return
	 */
	public static boolean isWebSite(String webSite) {
		if (webSite == null || webSite.length() == 0)
			return false;
		// True when the input begins with UrlFactory.baseUrl, read as part of a regex, followed by
		// anything.
		String reg = "^" + UrlFactory.baseUrl+".*";
		return webSite.matches(reg);
	}

}
