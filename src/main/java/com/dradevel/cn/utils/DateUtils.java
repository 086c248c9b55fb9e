/*
 * Formats second-based timestamps in three ways: as a relative age such as "n days ago", as an
 * hours:minutes:seconds string built from a second count, and as an absolute date-time string.
 */
package com.dradevel.cn.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
  /**
   * 将日期转换成xx时间前的格式
   * @param seconds 秒级时间戳
   * @return
   */
  @SuppressLint("SimpleDateFormat") 
	public static String getMsgTime(long seconds) {
		// Stays empty and is returned as is if any step below throws.
		String timeText = "";
		
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 24小时制
			
			// 获取现在时间
			String nows = sdf.format(new Date());

			// 获取传递进来的发送消息时间
			String convertdate = sdf.format(new Date(seconds * 1000L));
			
			// 两个时间进行比较
			Date date = sdf.parse(convertdate);
			// Both times pass through the same pattern, which has no milliseconds, so the
			// difference diff is a whole number of seconds.
			Date now = sdf.parse(nows);
			long diff = now.getTime() - date.getTime();// 相差的毫秒数
			// 将获得的毫秒数 转化成天，时，分，秒
			long day = diff / (24 * 60 * 60 * 1000);
			long hour = (diff / (60 * 60 * 1000) - day * 24);
			long min = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60);
			long s = (diff / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
			
			StringBuffer sb = new StringBuffer();
			// Only the largest nonzero unit is shown; a difference of seconds only shows the
			// just-now text.
			if (day > 0) {
				sb.append(day + "天前");
			} else if (hour > 0) {
				sb.append(hour + "小时前");
			} else if (min > 0) {
				sb.append(min + "分前");
			} else if (s > 0) {
				sb.append("刚刚");
			}

			timeText = sb.toString().trim();
			
			// A zero or negative difference (timestamp now or in the future) leaves every unit at
			// or below zero, so the buffer is empty and this falls back to the just-now text.
			if(TextUtils.isEmpty(timeText)){
				timeText = "刚刚";
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return timeText;
	}
	
	/**
	 * 将秒数转换为 时:分:秒 格式
	 * @param lefttime
	 * @return
	 */
	public static String transformMillToDate(String lefttime)
	{
		// Example: "3725" gives hour 1, secondsInHour 125, min 2, second 5, so the result is
		// "01:02:05"; hours of 100 or more print all their digits.
		long seconds = Long.parseLong(lefttime);
		int hour = (int)(seconds / 60 / 60);
		int secondsInHour = (int)( seconds % (60 * 60));
		int min = secondsInHour / 60;
		int second = secondsInHour % 60;
		
		String strH = hour + "";
		String strM = min + "";
		String strS = second + "";
		
		if (hour < 10) {
			strH = "0" + hour;
		}

		if (min < 10) {
			strM = "0" + min;
		}
		
		if (second < 10) {
			strS = "0" + second;
		}
	
		return strH + ":" + strM + ":" + strS;
	}
	
	/**
	 * 将秒级时间戳格式化为日期字符串
	 * @param seconds
	 * @return
	 */
	@SuppressLint("SimpleDateFormat") 
	public static String getDateStr(String seconds)
	{
		// The string is parsed as an int, so it must fit the int range; the multiplication by
		// 1000L happens in long.
		long time = Integer.parseInt(seconds) * 1000L;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 hh:mm");
	    return sdf.format(new Date(time));
	}
	
}
