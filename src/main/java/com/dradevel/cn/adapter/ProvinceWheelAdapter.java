/*
 * Gives the wheel picker its province labels: the text at an index is the pname of that
 * ProvincesInfo, cast from the base class's list.
 */
package com.dradevel.cn.adapter;

import android.content.Context;

import com.dradevel.cn.entity.ProvincesInfo;

import java.util.List;

/**
 * Province names for the wheel.
 */
public class ProvinceWheelAdapter extends CommonStringWheelAdapter {

	public ProvinceWheelAdapter(Context context, List<ProvincesInfo> datas) {
		super(context, datas);
	}

	@Override
	public String getItem(int index) {
		return ((ProvincesInfo) datas.get(index)).getPname();
	}
}
