/*
 * Binds a list of MyListInfo demands to list rows, using one of two row layouts per item chosen
 * from its status. getView asks getItemViewType for the type and hands the row to setOpenItem or
 * setClosedItem. Each of those inflates its own layout when no row is given and keeps the child
 * views in a ViewHolder stored as the view's tag. It then writes the item's content, wine
 * description, bottle count and address, offer count and image. The open path adds a numeric badge
 * and the closed path adds a status label.
 */
package com.dradevel.cn.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradevel.cn.R;
import com.dradevel.cn.entity.MyListInfo;
import com.dradevel.cn.utils.DemandUtils;
import com.dradevel.cn.utils.ImageLoaderUtil;

import java.util.List;

public class DemandDynamicListAdapter extends AbsBaseAdapter{
	private Context context;
	/**
	 * Kept by reference, not copied. Every method reads it by position, so a position outside 0 to
	 * size minus one makes List.get throw.
	 */
	private List<MyListInfo> data;


	/**
	 * View-type codes returned by getItemViewType. Both sit below the 3 returned by
	 * getViewTypeCount, as ListView needs types from 0 to count minus one, and type 0 is never
	 * produced.
	 */
	public static final int DEMAND_OPEN = 1;
	public static final int DEMAND_CLOSED = 2;

	
	
	public DemandDynamicListAdapter(Context context,
			List<MyListInfo> data ) {
		super();
		this.context = context;
		this.data = data;
		initImageLoader();
	}
	
	/**
	 * Fills the imageLoader and options fields inherited from AbsBaseAdapter, with demand_img
	 * handed to ImageLoaderUtil as the loading image first.
	 */
	private void initImageLoader() {
		imageLoader = ImageLoaderUtil.getImageLoader();
		ImageLoaderUtil.setLoadindImage(R.drawable.demand_img);
		options = ImageLoaderUtil.getDisplayImageOptions();
	}

	@Override
	public int getCount() {
		
		return data.size();
	}
	@Override
	public Object getItem(int position) {
		return data.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The type picks both the layout and the holder shape. setClosedItem never fills alertNumber,
		// so a row built there must never reach setOpenItem. ListView only recycles within one type,
		// which holds as long as this method drives both paths.
		int type = getItemViewType(position);
		switch (type) {
		case DEMAND_OPEN:
			convertView =setOpenItem(convertView, position);
			break;
		case DEMAND_CLOSED:
			convertView =setClosedItem(convertView, position);
			break;
		default:
			break;
		}

		return convertView;
	}

	/**
	 * With a null convertView this inflates item_mydemand_listitem and looks up each child once.
	 * Otherwise the holder comes back from the view tag and only the data binding below runs.
	 */
	public View setOpenItem(View convertView, int position) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.item_mydemand_listitem, null);
			holder.alertNumber = (TextView) convertView.findViewById(R.id.deman_alert_number);
			holder.demandInfo = (TextView) convertView
					.findViewById(R.id.demand_info);
			holder.demandWineAreaAndNum = (TextView) convertView
					.findViewById(R.id.demand_wine_area_and_num);
			holder.demand_wine_type = (TextView) convertView
					.findViewById(R.id.demand_wine_type);
			holder.demandWineBaoJiaNumber = (TextView) convertView
					.findViewById(R.id.demand_wine_baojia_number);
			holder.demandImg = (ImageView) convertView
					.findViewById(R.id.demand_img);
			holder.paojia_btn=(TextView) convertView.findViewById(R.id.demand_wine_paojia_btn);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Badge rule: a value from 1 to 98 shows the number itself (5 shows "5"), and 99 or more
		// shows "...". A value of 0 or less hides it.
		if (data.get(position).getPrice_new()>0) {
			holder.alertNumber.setVisibility(View.VISIBLE);
			if (data.get(position).getPrice_new() < 99) {
				holder.alertNumber.setText(data.get(position).getPrice_new()+"");
			} else {
				holder.alertNumber.setText("...");
			}
		} else {
			holder.alertNumber.setVisibility(View.GONE);
		}
			holder.demandInfo.setText(data.get(position).getContent());
			MyListInfo bean  = data.get(position);
			// The same six-field DemandUtils.showDemandDemo1 call builds the wine description in
			// both layout paths.
			String demo  = DemandUtils.showDemandDemo1(bean.getName(), bean.getCountry(),bean.getArea(),bean.getWine(), bean.getType(), bean.getVariety());
			holder.demand_wine_type.setText(demo);
			// Count and address are joined with 瓶·, so 6 bottles to address A reads "6瓶·A".
			holder.demandWineAreaAndNum.setText(bean.getNum()+"瓶·"+bean.getDelivery_address());
			// An offer count of 3 shows as "3个报价".
			holder.demandWineBaoJiaNumber.setText(data.get(position).getPrice_num()+"个报价");
			holder.demandImg.setTag(data.get(position).getImage());
			loadImage(data.get(position).getImage(), holder.demandImg);
		return convertView;
	}
	
	

	/**
	 * Does the same binding as setOpenItem on the closed layout, with no badge, and adds a status
	 * label on paojia_btn.
	 */
	public View setClosedItem(View convertView, int position) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.item_mydemand_listitem_closed, null);
			holder.demandInfo = (TextView) convertView
					.findViewById(R.id.demand_info);
			holder.demandWineAreaAndNum = (TextView) convertView
					.findViewById(R.id.demand_wine_area_and_num);
			holder.demand_wine_type = (TextView) convertView
					.findViewById(R.id.demand_wine_type);
			holder.demandWineBaoJiaNumber = (TextView) convertView
					.findViewById(R.id.demand_wine_baojia_number);
			holder.demandImg = (ImageView) convertView
					.findViewById(R.id.demand_img);
			holder.paojia_btn=(TextView) convertView.findViewById(R.id.demand_wine_paojia_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
			holder.demandInfo.setText(data.get(position).getContent());
			MyListInfo bean  = data.get(position);
			String demo  = DemandUtils.showDemandDemo1(bean.getName(), bean.getCountry(),bean.getArea(),bean.getWine(), bean.getType(), bean.getVariety());
			holder.demand_wine_type.setText(demo);
			holder.demandWineAreaAndNum.setText(bean.getNum()+"瓶·"+bean.getDelivery_address());
			holder.demandWineBaoJiaNumber.setText(data.get(position).getPrice_num()+"个报价");
			holder.demandImg.setTag(data.get(position).getImage());
			loadImage(data.get(position).getImage(), holder.demandImg);
		
		// Only status 1 and status 3 set the text. Any other status leaves whatever the layout or
		// the recycled row already held.
		if (data.get(position).getStatus()==1) {
			holder.paojia_btn.setText("已关闭");
		} else if (data.get(position).getStatus()==3) {
			holder.paojia_btn.setText("已接受报价");
		}

		return convertView;
	}
	
	

	/**
	 * Maps status to layout. Status 2 picks DEMAND_OPEN, and every other status, including the 1
	 * and 3 labelled in setClosedItem, picks DEMAND_CLOSED.
	 */
	@Override
	public int getItemViewType(int position) {
		int ret = DEMAND_CLOSED;
	if (DEMAND_CLOSED == data.get(position).getStatus()) {
		ret = DEMAND_OPEN;
	}
	return ret;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}


/**
 * Holds one row's looked-up child views, reused through the view tag. Which fields are set depends
 * on which path built the row.
 */
class ViewHolder {
		private TextView demandInfo;
		private TextView demandWineAreaAndNum;
		private TextView demand_wine_type;
		private TextView demandWineBaoJiaNumber;
		private ImageView demandImg;
		private TextView alertNumber;
		private TextView paojia_btn;
	}

}
