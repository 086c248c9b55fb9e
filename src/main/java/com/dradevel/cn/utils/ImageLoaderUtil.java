package com.dradevel.cn.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The app's Universal Image Loader (set up by BaseApplication) and display options whose
 * placeholder is the image set last.
 */
public class ImageLoaderUtil {
	private static int loadingImage;

	public static ImageLoader getImageLoader() {
		return ImageLoader.getInstance();
	}

	/** The image shown while loading, for an empty url and on failure, in the options built next. */
	public static void setLoadindImage(int drawableRes) {
		loadingImage = drawableRes;
	}

	public static DisplayImageOptions getDisplayImageOptions() {
		return new DisplayImageOptions.Builder().showImageOnLoading(loadingImage)
				.showImageForEmptyUri(loadingImage).showImageOnFail(loadingImage)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}
}
