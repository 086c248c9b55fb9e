package com.dradevel.cn.adapter;

import android.content.Context;

import com.dradevel.cn.entity.AeraInfo;
import com.dradevel.cn.view.wheelView.WheelView;

import java.util.List;

/**
 * City names for the wheel.
 */
public class CityWheelAdapter implements WheelView.WheelAdapter {

	private List<AeraInfo> datas;

	public CityWheelAdapter(Context context, List<AeraInfo> datas) {
		this.datas = datas;
	}

	@Override
	public int getItemsCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public String getItem(int index) {
		return datas.get(index).getName();
	}
}
