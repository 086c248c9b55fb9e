package com.dradevel.cn.utils;

import java.io.File;

import android.graphics.Bitmap;

/**
 * Folders and image files.
 */
public class FileUtils {

	/** Creates the folder (and its parents) if missing. */
	public static File CreateDir(String path) {
		File dir = new File(path);
		dir.mkdirs();
		return dir;
	}

	/** Writes the bitmap as a JPEG file into the folder, creating the folder if missing. */
	public static void saveBitmap(Bitmap bitmap, String dirPath, String fileName) {
		ImageUtils.saveBitmap2SDCard(new File(CreateDir(dirPath), fileName), bitmap);
	}
}
