package com.dradevel.cn.demand.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dradevel.cn.R;
import com.dradevel.cn.activity.BaseNewActivity;

/**
 * Shows the image of the extra "url" on the whole screen; a tap closes it.
 */
public class FullScreenOneImageActivity extends BaseNewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_full_screen_one_image);

		ImageView image = (ImageView) findViewById(R.id.iv_full_image);
		loadImage(getIntent().getStringExtra("url"), image);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
