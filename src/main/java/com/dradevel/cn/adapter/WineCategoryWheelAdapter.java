package com.dradevel.cn.adapter;

import android.content.Context;

import com.dradevel.cn.entity.WineCategory;
import com.dradevel.cn.view.wheelView.WheelView;

import java.util.List;

/**
 * Wine category names for the wheel.
 */
public class WineCategoryWheelAdapter implements WheelView.WheelAdapter {

	private List<WineCategory> datas;

	public WineCategoryWheelAdapter(Context context, List<WineCategory> datas) {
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
