package com.dradevel.cn.utils;

import android.app.Activity;
import android.view.WindowManager;

public class ApplicationUtils {
	/** True when the app was entered through the splash ad: Back then goes to HomeActivity. */
	public static boolean is_adv = false;

	/** Dims (e.g. 0.5) or restores (1) the activity's window behind a popup. */
	public static void backgroundAlpha(Activity activity, float alpha) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = alpha;
		activity.getWindow().setAttributes(lp);
	}
}
