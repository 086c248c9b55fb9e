/*
 * Builds list rows for WineList items from the item_sousuo_wine_list layout, showing an image, a
 * Chinese name, a deal count, a detail line and the supply locations. getView inflates a row only
 * when no recycled view is passed in and caches its child views in a ViewHolder set as the row's
 * tag. It then rebinds every field from the item at that position. The detail line comes from
 * DemandUtils via initDemo, and initAddress joins the location names.
 */
package com.dradevel.cn.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradevel.cn.R;
import com.dradevel.cn.entity.WineList;
import com.dradevel.cn.entity.WineLocation;
import com.dradevel.cn.utils.CollectionUtils;
import com.dradevel.cn.utils.DemandUtils;

import java.util.List;

public class SeekWineAdapter extends AbsBaseAdapter {
	
	/**
	 * Kept by reference, so edits to the caller's list show on the next getCount or getView; a
	 * null list fails on getCount.
	 */
	private List<WineList> datas ;
	
	private LayoutInflater inflater;
	
	public SeekWineAdapter(Context context , List<WineList> datas) {
		this.datas = datas;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id belongs to a slot, not to a particular wine.
		return position;
	}

	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			// The null parent leaves the row root without parent layout params; the matching lint
			// warning is suppressed on the method.
			convertView = inflater.inflate(R.layout.item_sousuo_wine_list, null);
			
			viewHolder = new ViewHolder();
			viewHolder.iv_wine = (ImageView) convertView.findViewById(R.id.search_wine_item_img);
			viewHolder.tv_wine_name = (TextView) convertView.findViewById(R.id.search_wine_item_name);
			viewHolder.tv_deal_num = (TextView) convertView.findViewById(R.id.search_wine_item_complete_num);
			viewHolder.tv_address = (TextView) convertView.findViewById(R.id.search_wine_item_location);
			viewHolder.tv_demo = (TextView) convertView.findViewById(R.id.search_wine_item_details);
			
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		WineList data = datas.get(position);
		
		// The image value goes into the ImageView's tag before loadImage is called for it.
		viewHolder.iv_wine.setTag(data.getImage());
		loadImage(data.getImage(), viewHolder.iv_wine);
		
		viewHolder.tv_wine_name.setText(data.getChinese_name());
		// A deal count of 5 displays as 成交5笔.
		viewHolder.tv_deal_num.setText("成交"+data.getDeal_num()+"笔");
		initDemo(data, viewHolder.tv_demo);
		initAddress(data, viewHolder.tv_address);
		
		return convertView;
	}
	
	class ViewHolder{
		ImageView iv_wine;
		TextView tv_wine_name;
		TextView tv_deal_num;
		TextView tv_address;
		TextView tv_demo;
	}
	
	//国家 - 地区 - 葡萄酒 - 类型 -品种 - 酒庄
	private void initDemo(WineList data ,TextView tv_demo) {
		// Country, area, wine, type, variety and wineries are passed in that order; the result is
		// shown as returned.
		String str = DemandUtils.showWineListDemo(data.getCountry(), data.getArea(), data.getWine(), data.getType(), data.getVariety(), data.getWineries());
		tv_demo.setText(str);
	}
	   
	//货源地
	private void initAddress(WineList data, TextView tv_address) {
		StringBuffer sb = new StringBuffer();
		if (!CollectionUtils.isEmpty(data.getSupply_location())) {
			// Names are joined by "·" with none after the last, so A, B gives "A·B". An empty
			// list sets "", which clears a recycled row's text.
			for (WineLocation loc : data.getSupply_location()) {
				// A null name is appended as the text "null" by string concatenation.
				sb.append(loc.getC_name()+"·");
			}
			// The guard means at least one "·" was appended, so this removes exactly the trailing
			// separator and never runs on an empty buffer.
			sb.deleteCharAt(sb.length() - 1);
		}
		tv_address.setText(sb.toString());
	}
}
