/*
 * Lists offer entries as rows, one MyDealListEntity each, with a layout picked by the item's
 * status text. getView calls getItemViewType and then setOpenItem or setClosedItem. Each inflates
 * its layout when no row is given and keeps the child views in a ViewHolder tag. Each then writes
 * the demand content, wine description, bottle count and address, offer count, offered price, deal
 * status and thumbnail. A tap on any row, open or closed, opens OfferListMyActivity for its
 * demand.
 */
package com.dradevel.cn.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradevel.cn.R;
import com.dradevel.cn.demand.activity.OfferListMyActivity;
import com.dradevel.cn.entity.MyDealListEntity;
import com.dradevel.cn.utils.DemandUtils;
import com.dradevel.cn.utils.ImageLoaderUtil;
import com.dradevel.cn.utils.ImageLoaderUtils;

import java.util.List;

public class DemandMineListAdapter extends AbsBaseAdapter{
	private Context context;
	/**
	 * Kept by reference. Both bind paths and the click handlers read it by position.
	 */
	private List<MyDealListEntity> data;

	/**
	 * Type codes returned by getItemViewType. Types 1 and 2 fit under the 3 returned by
	 * getViewTypeCount, and 0 is never used.
	 */
	public static final int DEMAND_OPEN = 1;
	public static final int DEMAND_CLOSED = 2;

	public DemandMineListAdapter(Context context, List<MyDealListEntity> data) {
		super();
		this.context = context;
		this.data = data;
		initImageLoader();
	}

	/**
	 * Fills the inherited imageLoader and options fields, but the bind methods load thumbnails
	 * through ImageLoaderUtils.getIntance() instead.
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

	/**
	 * Returns null for every position, and getItemId returns 0 for every row. Code in this class
	 * reads items from the list directly.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The layout and holder shape follow getItemViewType. setOpenItem holders have no
		// demand_dot, so a row built there must never reach setClosedItem. ListView ensures this by
		// recycling only within a type.
		int type = getItemViewType(position);
		switch (type) {
		case DEMAND_OPEN:
			convertView = setOpenItem(convertView, position);
			break;
		case DEMAND_CLOSED:
			convertView = setClosedItem(convertView, position);
			break;
		default:
			break;
		}

		return convertView;
	}

	/**
	 * Only the exact status text 报价中 selects the open layout. Null or any other status gives the
	 * closed one.
	 */
	@Override
	public int getItemViewType(int position) {
		int ret = DEMAND_CLOSED;

		if ("报价中".equals(data.get(position).getStatus())) {
			ret = DEMAND_OPEN;
		}

		return ret;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	/**
	 * Open rows show price, deal status and remaining time, and have no alert dot.
	 */
	public View setOpenItem(View convertView, final int position) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.item_myoffer_listitem, null);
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
			holder.deal_price = (TextView) convertView
					.findViewById(R.id.deal_price);
			holder.deal_status = (TextView) convertView
					.findViewById(R.id.deal_status);
			holder.leftTime = (TextView) convertView.findViewById(R.id.left_time);
			holder.paojia_btn = (TextView) convertView
					.findViewById(R.id.demand_wine_paojia_btn);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.demandInfo.setText(data.get(position).getContent());
		MyDealListEntity bean = data.get(position);
		String demo = DemandUtils.showDemandDemo1(bean.getName(),
				bean.getCountry(), bean.getArea(), bean.getWine(),
				bean.getType(), bean.getVariety());
		holder.demand_wine_type.setText(demo);

		holder.demandWineAreaAndNum.setText(bean.getNum() + "瓶·"
				+ bean.getDelivery_address());

		holder.demandWineBaoJiaNumber.setText(data.get(position)
				.getPrice_num()
				+ "个报价");
		// The price gets a prefix, so a price of 120 shows "报价: 120".
		holder.deal_price.setText("报价: " + data.get(position).getPrice());
		holder.deal_status.setText(data.get(position).getDeal_status());

		// Only the open layout writes the remaining time. setClosedItem looks up left_time but never
		// sets it, so there it keeps its existing text.
		holder.leftTime.setText("剩余" + data.get(position).getLeft_time());
		
		holder.demandImg.setTag(data.get(position).getThumb());
		ImageLoaderUtils.getIntance().loadImage(data.get(position).getThumb(),
				holder.demandImg);

		// When reached through getView this always reads 报价中, since only that status is routed
		// here.
		holder.paojia_btn.setText(data.get(position).getStatus());
		
		// A new listener on each bind captures the current position. When clicked it rereads the
		// list and passes the demand id and status text to OfferListMyActivity.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, OfferListMyActivity.class);
				intent.putExtra("did", data.get(position).getDemand_id());
				intent.putExtra("status", data.get(position).getStatus());
				context.startActivity(intent);
			}
		});
		
		return convertView;
	}

	/**
	 * Closed rows also look up the alert dot and left_time, and the dot's visibility follows the
	 * sign field.
	 */
	public View setClosedItem(View convertView, final int position) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.item_myoffer_listitem_closed, null);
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
			holder.paojia_btn = (TextView) convertView
					.findViewById(R.id.demand_wine_paojia_btn);
			holder.deal_price = (TextView) convertView
					.findViewById(R.id.deal_price);
			holder.deal_status = (TextView) convertView
					.findViewById(R.id.deal_status);
			holder.leftTime = (TextView) convertView.findViewById(R.id.left_time);
			holder.demand_dot = (TextView) convertView
					.findViewById(R.id.deman_alert_number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.demandInfo.setText(data.get(position).getContent());
		MyDealListEntity bean = data.get(position);
		String demo = DemandUtils.showDemandDemo1(bean.getName(),
				bean.getCountry(), bean.getArea(), bean.getWine(),
				bean.getType(), bean.getVariety());
		holder.demand_wine_type.setText(demo);

		holder.demandWineAreaAndNum.setText(bean.getNum() + "瓶·"
				+ bean.getDelivery_address());

		holder.demandWineBaoJiaNumber.setText(data.get(position)
				.getPrice_num()
				+ "个报价");

		holder.demandImg.setTag(data.get(position).getThumb());
		ImageLoaderUtils.getIntance().loadImage(data.get(position).getThumb(),
				holder.demandImg);

		holder.deal_price.setText("报价: " + data.get(position).getPrice());
		holder.deal_status.setText(data.get(position).getDeal_status());

		// Shows the raw status string, which on this path is anything other than 报价中.
		holder.paojia_btn.setText(data.get(position).getStatus());

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, OfferListMyActivity.class);
				intent.putExtra("did", data.get(position).getDemand_id());
				intent.putExtra("status", data.get(position).getStatus());
				context.startActivity(intent);
			}
		});

		// Only a sign equal to "0" hides the dot, and null or any other value shows it. Visibility
		// is set on every bind, so a recycled row does not keep the earlier item's state.
		if ("0".equals(data.get(position).getSign())) {
			holder.demand_dot.setVisibility(View.GONE);
		} else {
			holder.demand_dot.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * The looked-up child views of one row, stored as the view tag and reused when the row is
	 * recycled.
	 */
	class ViewHolder {
		private TextView demandInfo;
		private TextView demandWineAreaAndNum;
		private TextView demand_wine_type;
		private TextView demandWineBaoJiaNumber;
		private ImageView demandImg;
		private TextView paojia_btn;
		private TextView deal_price;
		private TextView deal_status;
		private TextView leftTime;
		private TextView demand_dot;
	}

}
