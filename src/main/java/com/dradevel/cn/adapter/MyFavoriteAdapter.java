/*
 * Shows a user's favourites (MyCollect records) as rows with an image, a name, a deal count, a
 * description and a supply location, and lets each row delete its favourite on the server. getView
 * wires each row's delete button to delCollect. delCollect sends a GET to the DEL_COLLECT URL with
 * the user's id and key; on an OK reply it removes the entry from the held list and refreshes the
 * adapter. Each item's isShow flag decides whether its row shows the delete controls, so changing
 * that flag on the items and calling notifyDataSetChanged shows or hides them.
 */
package com.dradevel.cn.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dradevel.cn.CustomDialog;
import com.dradevel.cn.R;
import com.dradevel.cn.entity.MyCollect;
import com.dradevel.cn.utils.DemandUtils;
import com.dradevel.cn.utils.ParserUtils;
import com.dradevel.cn.utils.ToastUtils;
import com.dradevel.cn.utils.UrlFactory;
import com.dradevel.cn.utils.UserUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 我的收藏
 */
public class MyFavoriteAdapter extends AbsBaseAdapter {

	private Context context;
	private List<MyCollect> datas;// 数据域
	private LayoutInflater inflater;

	public MyFavoriteAdapter(Context context, List<MyCollect> datas) {
		this.context = context;
		this.datas = datas;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem gives null for every position; rows and deletions read datas directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.activity_wine_favorites_item, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_wine = (ImageView) convertView
					.findViewById(R.id.iv_jiu);// 图片
			viewHolder.tv_wine_name = (TextView) convertView
					.findViewById(R.id.tv_wine_name);// 名
			viewHolder.tv_deal_num = (TextView) convertView
					.findViewById(R.id.tv_num);// 成交笔数
			viewHolder.tv_address = (TextView) convertView
					.findViewById(R.id.tv_address);// 地址
			viewHolder.tv_demo = (TextView) convertView
					.findViewById(R.id.tv_demo);// 描述
			viewHolder.btn_delete = (ImageButton) convertView
					.findViewById(R.id.btn_delete);
			viewHolder.ll_delete_wrapper = (LinearLayout) convertView
					.findViewById(R.id.ll_delete_wrapper);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final MyCollect data = datas.get(position);

		// The wrapper's tag is reset to the current position on every bind, so a recycled view
		// carries the new row's index and not the old one's.
		viewHolder.ll_delete_wrapper.setTag(position);

		// 图片
		loadImage(data.getImage(), viewHolder.iv_wine);
		viewHolder.tv_wine_name.setText(data.getChinese_name());// 名

		// For example, a deal_num of 12 gives "成交12笔".
		viewHolder.tv_deal_num.setText("成交" + data.getDeal_num() + "笔");

		// Six wine attributes are merged into one description line by
		// DemandUtils.showWineListDemo, in this argument order.
		String demo = DemandUtils.showWineListDemo(data.getProduce_country(),
				data.getProduce_area(), data.getWine(), data.getType(),
				data.getVariety(), data.getWineries());
		viewHolder.tv_demo.setText(demo);// 描述

		viewHolder.tv_address.setText(DemandUtils.showAddress(data
				.getSupply_location()));

		// The wrapper and the button are switched together in both branches, so a recycled row
		// never keeps delete controls for an item whose flag is off.
		if (data.isShow()) {
			viewHolder.ll_delete_wrapper.setVisibility(View.VISIBLE);
			viewHolder.btn_delete.setVisibility(View.VISIBLE);
		} else {
			viewHolder.ll_delete_wrapper.setVisibility(View.GONE);
			viewHolder.btn_delete.setVisibility(View.GONE);
		}

		// A new listener is made on every bind. It captures this row's position and MyCollect and
		// replaces whatever listener the recycled view held.
		viewHolder.btn_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				delCollect(position, data.getId());
			}
		});
		return convertView;
	}

	/**
	 * 初始化删除确认对话框
	 * 
	 * @param position
	 * @param id
	 */
	public void initDialog(final int position, final String id) {
		// Builds and shows a confirmation dialog whose cancel button dismisses it.
		new CustomDialog.Builder(context)
				.setContent("确定要删除吗？")
				.setOnConfirmLisenter("删除", new CustomDialog.OnConfirmLisenter() {

					@Override
					public void onClick(CustomDialog dialog, View v) {
					}
				})
				.setOnCancelLisenter("取消", new CustomDialog.OnCancelLisenter() {

					@Override
					public void onClick(CustomDialog dialog, View v) {
						dialog.dismiss();
					}
				}).create().show();
	}

	/**
	 * 删除收藏
	 * 
	 * @param position
	 * @param collect_id
	 */
	private void delCollect(final int position, String collect_id) {
		// The entry is fetched before the request is sent, so the reply removes this object rather
		// than whatever sits at that position when the reply arrives.
		final MyCollect collect = datas.get(position);
		AsyncHttpClient client = new AsyncHttpClient();
		Map<String, Object> params = new HashMap<String, Object>();
		UserUtils userUtils = new UserUtils(context);
		// The user's id and key from UserUtils, plus the favourite's id, become query parameters
		// through UrlFactory.formatUrl.
		params.put("id", userUtils.getId());
		params.put("key", userUtils.getKey());
		params.put("collect_id", collect_id);
		String url = UrlFactory.formatUrl(UrlFactory.DEL_COLLECT, params);
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// The body is turned into a string with the platform default charset and checked
				// with ParserUtils.isOK. A reply that is not OK changes nothing and shows no
				// message.
				String json = new String(responseBody);
				if (ParserUtils.isOK(json)) {
					// Removes the tapped favourite itself: another reply may have changed the list
					// since the tap.
					datas.remove(collect);
					MyFavoriteAdapter.this.notifyDataSetChanged();
					ToastUtils.show(context, "删除收藏成功");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {

				// Any request failure shows the same network message and leaves the list
				// unchanged.
				ToastUtils.show(context, "网络异常");
			}
		});
	}

	/** ViewHoler **/
	class ViewHolder {
		ImageView iv_wine;
		TextView tv_wine_name;
		TextView tv_deal_num;
		TextView tv_address;
		TextView tv_demo;
		ImageButton btn_delete;
		LinearLayout ll_delete_wrapper;
	}
}
