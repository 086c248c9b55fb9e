/*
 * Reads a url list and a start index from the intent, using an empty list when urls is missing,
 * and backs a ViewPager with that list. The adapter and the "n/total" counter both read the same
 * urls field. The counter is refreshed whenever a page is selected.
 */
package com.dradevel.cn.demand.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradevel.cn.R;
import com.dradevel.cn.activity.BaseNewActivity;

import java.util.ArrayList;

/**
 * Pages through the images of the extra "urls" on the whole screen, starting at
 * "currentPosition"; a tap closes it.
 */
public class FullScreenImageActivity extends BaseNewActivity {

	private ArrayList<String> urls;
	private TextView indexText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_full_screen_image);

		urls = getIntent().getStringArrayListExtra("urls");
		if (urls == null) {
			urls = new ArrayList<String>();
		}
		int position = getIntent().getIntExtra("currentPosition", 0);

		indexText = (TextView) findViewById(R.id.tv_image_index);
		ViewPager pager = (ViewPager) findViewById(R.id.vp_full_image);
		pager.setAdapter(new ImagePagerAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		// The counter is also set directly, because a start index of 0 does not change the page
		// and onPageSelected would not run. With a start index of 2 and five urls, the counter
		// reads 3/5.
		pager.setCurrentItem(position);
		showIndex(position);
	}

	private void showIndex(int position) {
		// Shows a 1-based index over the count: position 0 of 4 urls reads 1/4, and an empty list
		// reads 1/0.
		indexText.setText((position + 1) + "/" + urls.size());
	}

	class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page is a new ImageView with no recycling. It is returned as its own key, which
			// is why isViewFromObject compares by identity.
			ImageView image = new ImageView(FullScreenImageActivity.this);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			loadImage(urls.get(position), image);
			container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
