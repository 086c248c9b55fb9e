/*
 * Binds a list of MyAction records to rows of the activity_wine_action_item layout, keeping each
 * row's child views in a ViewHolder stored as the row's tag. getView fills in the name, the status
 * and a one-line summary from showAction, then picks one of two colour schemes from the status
 * text. The list given to the constructor is kept by reference, so changes made to it show after
 * notifyDataSetChanged.
 */
package com.dradevel.cn.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradevel.cn.R;
import com.dradevel.cn.entity.ActivityEntity;
import com.dradevel.cn.entity.MyAction;
import com.dradevel.cn.utils.DemandUtils;

import java.util.List;

/**
 * 我参加的活动列表
 */
public class MyActionAdapter extends AbsBaseAdapter {
	private List<MyAction> datas;// 数据域
	private Context context;
	private LayoutInflater inflater;
	
	public MyActionAdapter(Context context, List<MyAction> datas) {
		this.datas = datas;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
			// The row count follows the held list, so rows appear or vanish as entries are added
			// to it or removed from it.
			return datas.size();
		}
	
	@Override
	public Object getItem(int position) {
		// No row object is exposed: getItem gives null for every position, and rows are built
		// straight from datas.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so an id moves with inserts and removals.
		return position;
	}

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		// Child views are inflated and looked up only for a fresh row; a recycled convertView
		// already carries its ViewHolder as its tag.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.activity_wine_action_item, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_image = (ImageView) convertView
					.findViewById(R.id.iv_image);
			viewHolder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewHolder.tv_status = (TextView) convertView
					.findViewById(R.id.tv_status);
			viewHolder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			viewHolder.ll_item = (LinearLayout) convertView
					.findViewById(R.id.ll_item);
			viewHolder.tv_status_name = (TextView) convertView
					.findViewById(R.id.tv_status_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		MyAction data = datas.get(position);
		
			if (data.getActivity().getImage() != null) {
				loadImage(data.getActivity().getImage(), viewHolder.iv_image);
			}
			
			viewHolder.tv_name.setText(data.getActivity().getActivity_name());
			viewHolder.tv_status.setText(data.getStatus());
			viewHolder.tv_content.setText(showAction(data.getActivity()));
			
			// Rows whose status is exactly "已结束" or "审核未通过" get the background3 background and
			// text_color on all four texts. Any other status, including null, gets the white
			// scheme. Both branches set every colour, so a recycled row never keeps the scheme of
			// the row it showed before.
			if ("已结束".equals(data.getStatus()) || "审核未通过".equals(data.getStatus())) {
				viewHolder.ll_item.setBackgroundResource(R.color.background3);
				viewHolder.tv_name.setTextColor(context.getResources().getColor(
						R.color.text_color));
				viewHolder.tv_status_name.setTextColor(context.getResources()
						.getColor(R.color.text_color));
				viewHolder.tv_status.setTextColor(context.getResources()
						.getColor(R.color.text_color));
				viewHolder.tv_content.setTextColor(context.getResources()
						.getColor(R.color.text_color));
			} else {
				viewHolder.ll_item.setBackgroundResource(R.color.white);
				viewHolder.tv_name.setTextColor(context.getResources().getColor(
						R.color.title_color));
				viewHolder.tv_status_name.setTextColor(context.getResources()
						.getColor(R.color.blue_color));
				viewHolder.tv_status.setTextColor(context.getResources()
						.getColor(R.color.blue_color));
				viewHolder.tv_content.setTextColor(context.getResources()
						.getColor(R.color.text_color1));
			}
		return convertView;
	}
	/**
	 * Joins city, start time and address, each passed through DemandUtils.format and skipped when
	 * empty, with a "·" after each, then adds the cost. For city "X", an empty start time, address
	 * "Y" and cost "Z" the result is "X·Y·Z". A null entity gives an empty string.
	 */
	public String showAction(ActivityEntity data) {
		if (data == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		String city = DemandUtils.format(data.getCity());
		if (!TextUtils.isEmpty(city)) {
			sb.append(city + "·");
		}
		String start_time = DemandUtils.format(data.getStart_time());
		if (!TextUtils.isEmpty(start_time)) {
			sb.append(start_time + "·");
		}
		String address = DemandUtils.format(data.getAddress());
		if (!TextUtils.isEmpty(address)) {
			sb.append(address + "·");
		}
		String cost = data.getCost();
		// The cost gets no separator and no empty check, and StringBuffer appends a null cost as
		// the text "null".
		sb.append(cost);
		return sb.toString();
	}
	
	/** ViewHolder **/
	class ViewHolder {
		ImageView iv_image;
		TextView tv_name;
		TextView tv_status;
		TextView tv_content;
		LinearLayout ll_item;
		TextView tv_status_name;
	}
}
