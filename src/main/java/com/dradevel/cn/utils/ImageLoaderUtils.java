package com.dradevel.cn.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Shows images from urls through Universal Image Loader, cached in memory and on disk.
 */
public class ImageLoaderUtils {
	private static ImageLoaderUtils instance;
	private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
			.cacheOnDisk(true).build();

	public static void init(Context context) {
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
		getIntance();
	}

	public static synchronized ImageLoaderUtils getIntance() {
		if (instance == null) {
			instance = new ImageLoaderUtils();
		}
		return instance;
	}

	public void displayImage(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}

	public void displayImage(String url, ImageView imageView, ImageLoadingListener listener) {
		ImageLoader.getInstance().displayImage(url, imageView, options, listener);
	}

	/**
	 * Loads the image and sets it only if the view's tag still names this url (a recycled list
	 * row may have moved on to another item).
	 */
	public void loadImage(final String url, final ImageView imageView) {
		ImageLoader.getInstance().loadImage(url, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (url != null && url.equals(imageView.getTag())) {
					imageView.setImageBitmap(loadedImage);
				}
			}
		});
	}
}
