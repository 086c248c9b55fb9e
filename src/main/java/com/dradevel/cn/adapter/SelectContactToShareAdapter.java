/*
 * Fills a friend-picker list from UserInfo items held by ArrayAdapter, inflating the layout id
 * given to the constructor. Avatars load through the shared Universal Image Loader instance. The
 * display options are built once per adapter and reused by every row.
 */
package com.dradevel.cn.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradevel.cn.R;
import com.dradevel.cn.entity.UserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 分享时选择好友的列表：头像和名字。
 */
public class SelectContactToShareAdapter extends ArrayAdapter<UserInfo> {
	private int res;
	private LayoutInflater layoutInflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayImageOptions;

	public SelectContactToShareAdapter(Context context, int resource, List<UserInfo> objects) {
		super(context, resource, objects);
		res = resource;
		layoutInflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		// The head drawable is shown while loading, for an empty url and on failure. Images are
		// cached in memory and on disk, and RGB_565 uses two bytes per pixel instead of the four
		// of ARGB_8888.
		displayImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.head)
				.showImageForEmptyUri(R.drawable.head)
				.showImageOnFail(R.drawable.head).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	private static class ViewHolder {
		ImageView iv_avatar;
		TextView tv_name;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// The inflated layout must contain iv_avatar and tv_name, because the holder looks
			// both up once and reuses them on recycled rows.
			convertView = layoutInflater.inflate(res, parent, false);
			holder = new ViewHolder();
			holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UserInfo user = getItem(position);
		holder.tv_name.setText(user.getName());
		imageLoader.displayImage(user.getAvatar(), holder.iv_avatar, displayImageOptions);
		return convertView;
	}
}
