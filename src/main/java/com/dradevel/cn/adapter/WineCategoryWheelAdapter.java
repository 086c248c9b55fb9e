/*
 * Gives the wheel picker its wine category labels: the text at an index is the name of that
 * WineCategory, cast from the base class's list.
 */
package com.dradevel.cn.adapter;

import android.content.Context;

import com.dradevel.cn.entity.WineCategory;

import java.util.List;

/**
 * Wine category names for the wheel.
 */
public class WineCategoryWheelAdapter extends CommonStringWheelAdapter {

	public WineCategoryWheelAdapter(Context context, List<WineCategory> datas) {
		super(context, datas);
	}

	@Override
	public String getItem(int index) {
		return ((WineCategory) datas.get(index)).getName();
	}
}
