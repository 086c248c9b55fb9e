package com.dradevel.cn.utils;

import android.os.Environment;

/**
 * The external storage: whether it is mounted, and its root path (no trailing "/").
 */
public class SDCardUtils {

	public static boolean isMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String getPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
