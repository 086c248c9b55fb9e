package com.dradevel.cn.adapter;

import android.content.Context;

import com.dradevel.cn.view.wheelView.WheelView;

import java.util.List;

/**
 * Plain texts for the wheel; the other wheel adapters name their items by overriding getItem.
 */
public class CommonStringWheelAdapter implements WheelView.WheelAdapter {

	protected List<?> datas;

	public CommonStringWheelAdapter(Context context, List<?> datas) {
		this.datas = datas;
	}

	@Override
	public int getItemsCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public String getItem(int index) {
		return String.valueOf(datas.get(index));
	}
}
