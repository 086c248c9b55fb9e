/*
 * Gives every screen shared helpers: short toasts, starting an activity by class with no extras,
 * dimming the window behind popups, and loading images through the shared Universal Image Loader
 * instance. All images use one option set that shows the same placeholder while loading, for an
 * empty URI and on failure, and caches in memory and on disk.
 */
package com.dradevel.cn.activity;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.dradevel.cn.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Base of the app's screens: toasts, plain starts, window dimming behind popups and image loading.
 */
public class BaseNewActivity extends FragmentActivity {

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.demand_img)
			.showImageForEmptyUri(R.drawable.demand_img)
			.showImageOnFail(R.drawable.demand_img)
			.cacheInMemory(true)
			.cacheOnDisk(true).build();

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void startIntent(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	/**
	 * Dims the window (0f-1f) while a popup is shown.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Changing the attributes object alone does nothing; it takes effect only once it is set
		// back on the window.
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	public void loadImage(String uri, ImageView imageView) {
		imageLoader.displayImage(uri, imageView, options);
	}
}
