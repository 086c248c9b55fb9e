package com.dradevel.cn.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.graphics.Bitmap;

/**
 * The photo files of the app: the camera writes its shots to <sd>/DCIM/Camera, and the cropped
 * images to upload are kept in <sd>/milu/image.
 */
public class ImageUtils {

	private static String cameraDir() {
		return SDCardUtils.getPath() + "/DCIM/Camera";
	}

	private static String imageDir() {
		return SDCardUtils.getPath() + "/milu/image";
	}

	public static void createHeadSDCardDir() {
		FileUtils.CreateDir(cameraDir());
		FileUtils.CreateDir(imageDir());
	}

	/** The cropped avatar of the registration. */
	public static File getHeadFile() {
		return new File(imageDir(), "head.jpg");
	}

	/** The cropped image of a new demand. */
	public static File getUploadFile() {
		return new File(imageDir(), "upload.jpg");
	}

	/** The cropped avatar of the profile edit. */
	public static File getReWriteHeadFile() {
		return new File(imageDir(), "rewrite_head.jpg");
	}

	/** The camera's shot of the registration's first step. */
	public static File getHeadFirstStepImage() {
		return new File(cameraDir(), "head.jpg");
	}

	public static void saveBitmap2SDCard(File file, Bitmap bitmap) {
		FileOutputStream out = null;
		try {
			file.getParentFile().mkdirs();
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
