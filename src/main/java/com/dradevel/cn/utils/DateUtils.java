package com.dradevel.cn.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
  /**
   * 将日期转换成xx时间前的格式
   * @param longStr 秒级时间戳
   * @return
   */
  @SuppressLint("SimpleDateFormat") 
	public static String getMsgTime(long longStr) {
		// The result is "" only if formatting or parsing throws. Every other path yields some
		// text.
		String hour = "";
		
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 24小时制
			
			// 2.2 获取现在时间
			String nows = sdf.format(new Date());

			// 2.3 获取传递进来的发送消息时间
			String convertdate = sdf.format(new Date(longStr * 1000L));
			
			// 2.4 两个时间进行比较
			Date date = sdf.parse(convertdate);
			// Both times pass through the same pattern, which has no milliseconds, so the
			// difference l is in whole seconds.
			Date now = sdf.parse(nows);
			long l = now.getTime() - date.getTime();// 相差的毫秒数
			// 2.5 将获得的毫秒数 转化成天，时，分，秒
			long day = l / (24 * 60 * 60 * 1000);
			long hour1 = (l / (60 * 60 * 1000) - day * 24);
			long min = ((l / (60 * 1000)) - day * 24 * 60 - hour1 * 60);
			long s = (l / 1000 - day * 24 * 60 * 60 - hour1 * 60 * 60 - min * 60);
			
			StringBuffer sb = new StringBuffer();
			if (day > 0) {
				sb.append(day + "天前");
			} else if (hour1 > 0) {
				sb.append(hour1 + "小时前");
			} else if (min > 0) {
				sb.append(min + "分前");
			} else if (s > 0) {
				sb.append("刚刚");
			}

			hour = sb.toString().trim();
			
			// A zero or negative difference, such as a timestamp in the future, leaves the buffer
			// empty and falls back to "刚刚".
			if(TextUtils.isEmpty(hour)){
				hour = "刚刚";
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return hour;
	}
	
	/**
	 * 将秒数转换为 时:分:秒 格式
	 * @param lefttime
	 * @return
	 */
	public static String transformMillToDate(String lefttime)
	{
		long sermin = Long.parseLong(lefttime);
		// Hours are not wrapped at 24. 3725 gives "01:02:05" and 90000 gives "25:00:00".
		int hour = (int)(sermin / 60 / 60);
		int lefttime1 = (int)( sermin % (60 * 60));
		int min = lefttime1 / 60;
		int leftmin = lefttime1 % 60;
		
		String strH = hour + "";
		String strM = min + "";
		String strS = leftmin + "";
		
		if (hour < 10) {
			strH = "0" + hour;
		}

		if (min < 10) {
			strM = "0" + min;
		}
		
		if (leftmin < 10) {
			strS = "0" + leftmin;
		}
	
		return strH + ":" + strM + ":" + strS;
	}
	
	/**
	 * 将秒级时间戳格式化为日期字符串
	 * @param lefttime
	 * @return
	 */
	@SuppressLint("SimpleDateFormat") 
	public static String getDateStr(String lefttime)
	{
		// Integer.parseInt rejects values outside int range. "hh" renders a 1–12 hour.
		long time = Integer.parseInt(lefttime) * 1000L;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 hh:mm");
	    String str = sdf.format(new Date(time));
	    return str;
	}
	
}
