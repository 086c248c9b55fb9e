/*
 * Gives the wheel picker its city labels: the text at an index is that AeraInfo's name, cast from
 * the base class's list.
 */
package com.dradevel.cn.adapter;

import android.content.Context;

import com.dradevel.cn.entity.AeraInfo;

import java.util.List;

/**
 * City names for the wheel.
 */
public class CityWheelAdapter extends CommonStringWheelAdapter {

	public CityWheelAdapter(Context context, List<AeraInfo> datas) {
		super(context, datas);
	}

	@Override
	public String getItem(int index) {
		return ((AeraInfo) datas.get(index)).getName();
	}
}
