/*
 * Lists OfferList rows. Each row shows an image, the Chinese name, a summary line that
 * DemandUtils.showWineListDemo builds from country, area, wine, type, variety and wineries, and a
 * check icon drawn from the row's check state. The selection is stored as checkState on the
 * OfferList objects of the list handed in, not in the adapter.
 */
package com.dradevel.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradevel.cn.R;
import com.dradevel.cn.entity.OfferList;
import com.dradevel.cn.utils.DemandUtils;

import java.util.List;

/**
 * My products to offer (OfferListDialog). A tap checks that row alone; the dialog takes the
 * checked one.
 */
public class DealOfferListAdapter extends AbsBaseAdapter {

	private Context context;
	private List<OfferList> datas;

	public DealOfferListAdapter(Context context, List<OfferList> datas) {
		this.context = context;
		this.datas = datas;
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
		return position;
	}

	/**
	 * Views are recycled through the ViewHolder kept in the view tag, so every widget is set again
	 * on each call. The click listener is also replaced each time, because it captures this
	 * binding's position.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_deal_offer_list, parent, false);
			holder = new ViewHolder();
			holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			holder.iv_check = (ImageView) convertView.findViewById(R.id.iv_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OfferList data = datas.get(position);
		loadImage(data.getImage(), holder.iv_img);
		holder.tv_name.setText(data.getChinese_name());
		holder.tv_address.setText(DemandUtils.showWineListDemo(data.getCountry(), data.getArea(), data.getWine(),
				data.getType(), data.getVariety(), data.getWineries()));
		holder.iv_check.setImageResource(data.isCheckState() ? R.drawable.select_icon : R.drawable.uselect_icon);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing every other row keeps at most one row checked, and tapping a row that
				// is already checked leaves it checked. notifyDataSetChanged then redraws all the
				// icons.
				for (int i = 0; i < datas.size(); i++) {
					datas.get(i).setCheckState(i == position);
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView iv_img;
		TextView tv_name;
		TextView tv_address;
		ImageView iv_check;
	}
}
