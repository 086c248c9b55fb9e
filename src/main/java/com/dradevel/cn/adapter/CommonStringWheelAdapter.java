package com.dradevel.cn.adapter;

import android.content.Context;

import com.dradevel.cn.view.wheelView.WheelView;

import java.util.List;

/**
 * Plain texts for the wheel.
 */
public class CommonStringWheelAdapter implements WheelView.WheelAdapter {

	private List<String> datas;

	public CommonStringWheelAdapter(Context context, List<String> datas) {
		this.datas = datas;
	}

	@Override
	public int getItemsCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public String getItem(int index) {
		return datas.get(index);
	}
}
