/*
 * Binds MyAsses rows into the comment item layout. DemandUtils.setScore turns the score into a
 * float, which is shown both as stars on the RatingBar and as text, next to the creation time and
 * the comment content. The commenter's avatar and vip badge come from the nested UserData, which
 * may be absent.
 */
package com.dradevel.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dradevel.cn.R;
import com.dradevel.cn.entity.MyAsses;
import com.dradevel.cn.entity.UserData;
import com.dradevel.cn.utils.DemandUtils;

import java.util.List;

/**
 * The comments others made on me: score, time, the commenter's head and vip mark, the text. Rows
 * look like the comments on a profile (DemandInfoActivity).
 */
public class MyAssessAdapter extends AbsBaseAdapter {

	private Context context;
	private List<MyAsses> datas;

	public MyAssessAdapter(Context context, List<MyAsses> datas) {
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
	 * Rows are recycled through the ViewHolder kept in the view tag, so every widget is rebound on
	 * each call and no row keeps another row's data.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_demand_info_item, parent, false);
			holder = new ViewHolder();
			holder.grade = (RatingBar) convertView.findViewById(R.id.iv_user_grade);
			holder.content = (TextView) convertView.findViewById(R.id.comment_content);
			holder.score = (TextView) convertView.findViewById(R.id.iv_user_score);
			holder.time = (TextView) convertView.findViewById(R.id.create_time);
			holder.avatar = (ImageView) convertView.findViewById(R.id.commenter_avater);
			holder.vip = (ImageView) convertView.findViewById(R.id.commenter_vip);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MyAsses data = datas.get(position);
		float score = DemandUtils.setScore(data.getScore());
		holder.grade.setRating(score);
		// Appending an empty string prints the float as Java formats it, so a score of 4 shows as
		// 4.0.
		holder.score.setText(score + "");
		holder.time.setText(data.getCreate_time());
		holder.content.setText(data.getContent());
		UserData user = data.getUser_info();
		// When there is no user_info, a null url is handed to loadImage and the vip badge is
		// hidden.
		loadImage(user == null ? null : user.getAvatar(), holder.avatar);
		// Only a vip value of exactly "1" shows the badge. A null, "0" or any other string hides
		// it with GONE, which also frees its space.
		holder.vip.setVisibility(user != null && "1".equals(user.getVip()) ? View.VISIBLE : View.GONE);
		return convertView;
	}

	class ViewHolder {
		RatingBar grade;
		TextView content;
		TextView score;
		TextView time;
		ImageView avatar;
		ImageView vip;
	}
}
