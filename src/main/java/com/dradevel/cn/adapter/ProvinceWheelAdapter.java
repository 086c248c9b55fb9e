package com.dradevel.cn.adapter;

import android.content.Context;

import com.dradevel.cn.entity.ProvincesInfo;
import com.dradevel.cn.view.wheelView.WheelView;

import java.util.List;

/**
 * Province names for the wheel.
 */
public class ProvinceWheelAdapter implements WheelView.WheelAdapter {

	private List<ProvincesInfo> datas;

	public ProvinceWheelAdapter(Context context, List<ProvincesInfo> datas) {
		this.datas = datas;
	}

	@Override
	public int getItemsCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public String getItem(int index) {
		return datas.get(index).getPname();
	}
}
