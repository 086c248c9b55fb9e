/*
 * Builds list rows for WineStyle items from the activity_item_wine_style layout, each with an
 * image, a Chinese name, a deal count, a detail line and an address. getView reuses a recycled
 * row's ViewHolder from its tag, or inflates the layout and caches a new holder. It rebinds every
 * field for the item at that position. Both the detail text and the address text are formatted by
 * DemandUtils.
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
import com.dradevel.cn.entity.WineStyle;
import com.dradevel.cn.utils.DemandUtils;

import java.util.List;

public class WineStyleAdapter extends AbsBaseAdapter {
	/**
	 * Held by reference, not copied, and read on every getCount and getView, so it must not be
	 * null.
	 */
	private List<WineStyle> datas;
	private LayoutInflater inflater;
	
	public WineStyleAdapter(Context context , List<WineStyle> datas ) {
		this.datas = datas;
		this.inflater = LayoutInflater.from(context);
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
		// The position serves as the id, so an id names a slot rather than a wine.
		return position;
	}

	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder = null;
		if (convertView == null) {
			// With a null parent the row root gets no parent layout params; lint's warning for
			// this is suppressed on the method.
			convertView = inflater.inflate(R.layout.activity_item_wine_style, null);
			
			viewHolder = new ViewHolder();
			viewHolder.iv_jiu = (ImageView) convertView.findViewById(R.id.iv_jiu);
			viewHolder.tv_wine_name = (TextView) convertView.findViewById(R.id.tv_wine_name);
			viewHolder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			viewHolder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
			viewHolder.tv_demo = (TextView) convertView.findViewById(R.id.tv_demo);
			
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		
		WineStyle data = datas.get(position);
		
		// Unlike the other wine adapters, no tag is set on the ImageView before loadImage here.
		loadImage(data.getImage(), viewHolder.iv_jiu);
		
		// A deal count of 7 shows as 成交7笔.
		viewHolder.tv_num.setText("成交"+data.getDeal_num()+"笔");
		viewHolder.tv_wine_name.setText(data.getChinese_name());
		//  国家 - 产地 - 葡萄酒 - 类型 - 品种 -酒庄
		String demo = DemandUtils.showWineListDemo(data.getProduce_country(), data.getProduce_area(), data.getCategory_wine(), data.getCategory_type(), data.getVariety(), data.getWineries());
		
		viewHolder.tv_demo.setText(demo);
		
		// Joining the supply locations is left to DemandUtils.showAddress, which receives the
		// whole list.
		viewHolder.tv_address.setText(DemandUtils.showAddress(data.getSupply_location()));
		
		return convertView;
	}
	
	class ViewHolder{
		ImageView iv_jiu;
		TextView tv_wine_name;
		TextView tv_address;
		TextView tv_num;
		TextView tv_demo;
	}

}
