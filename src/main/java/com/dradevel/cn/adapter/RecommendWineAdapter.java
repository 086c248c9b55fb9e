/*
 * Builds list rows for RecommendWine items, each showing an image, a Chinese name, a deal count, a
 * detail line and the supply locations. getView inflates a row only when no recycled view is
 * passed in and keeps its child views in a ViewHolder stored as the row's tag. It then refills
 * every field from the item at that position, so nothing from a previously bound item survives.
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
import com.dradevel.cn.entity.RecommendWine;
import com.dradevel.cn.utils.CollectionUtils;
import com.dradevel.cn.utils.DemandUtils;

import java.util.List;

public class RecommendWineAdapter extends AbsBaseAdapter {

	/**
	 * Held by reference rather than copied, so changes to the caller's list show on the next
	 * getCount or getView; it must not be null.
	 */
	private List<RecommendWine> datas;

	private LayoutInflater inflater;

	public RecommendWineAdapter(Context context ,List<RecommendWine> datas) {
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
		// The id is the position itself, so it follows the row rather than the wine if the list
		// changes order.
		return position;
	}

	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			// Inflating with a null parent means the row root gets no parent layout params; the
			// lint warning for this is suppressed on the method.
			convertView = inflater.inflate(R.layout.item_wine_search_list, null);
			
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
		
		RecommendWine data = datas.get(position);
		
		// The image value is set as the ImageView's tag on every bind, before loadImage runs.
		viewHolder.iv_wine.setTag(data.getImage());
		loadImage(data.getImage(), viewHolder.iv_wine);
		
		viewHolder.tv_wine_name.setText(data.getChinese_name());
		// For a deal count of 12 this shows 成交12笔.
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
	
	//国家 - 产地 - 葡萄酒 - 类型 - 品种 -酒庄
	private void initDemo(RecommendWine data, TextView tv_demo) {
		// The six fields are passed in the order of the comment above, and DemandUtils's text is
		// shown unchanged.
		String str = DemandUtils.showWineListDemo(data.getProduce_country(), data.getProduce_area(), data.getCategory_wine(), data.getCategory_type(), data.getVariety(), data.getWineries());
		tv_demo.setText(str);
	}

	//货源地
	public void initAddress(RecommendWine data, TextView tv_address) {
		StringBuffer sb = new StringBuffer();
		// An empty list appends nothing, so the view is set to "" and a recycled row's old text is
		// cleared.
		if (!CollectionUtils.isEmpty(data.getSupply_location())) {
			for (int i = 0; i < data.getSupply_location().size(); i++) {
				sb.append(data.getSupply_location().get(i).getC_name());
				// The separator is skipped after the last name, so names A, B, C give "A·B·C".
				if (i != data.getSupply_location().size()-1) {
					sb.append("·");
				}
			}
		}
		tv_address.setText(sb.toString());
	}
}
