/*
 * Static holder for offer data passed between screens; clean resets all three fields to null.
 */
package com.dradevel.cn.utils;

import android.graphics.Bitmap;

/**
 * 报价相关的临时数据
 */
public class DealOfferUtils {

	public static String demand_id;
	public static String wine_price;
	public static Bitmap head;
	
	public static void clean(){
		demand_id = null;
		wine_price = null;
		head = null;
	}
}
