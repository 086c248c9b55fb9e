// Stand-in for the XG push SDK's manager: registering succeeds; a tapped notification is read from the launching intent.
package com.tencent.android.tpush;

import java.util.UUID;

import android.app.Activity;
import android.content.Context;

public class XGPushManager {
	/** The key of the String extra that carries a notification's custom content. */
	public static final String CUSTOM_CONTENT = "custom_content";
	private static final String TOKEN = UUID.randomUUID().toString();

	public static void registerPush(Context context, String account) {
	}

	/** Answers onSuccess with this device's token. */
	public static void registerPush(Context context, String account, XGIOperateCallback callback) {
		callback.onSuccess(TOKEN, 0);
	}

	public static void unregisterPush(Context context) {
	}

	/** The click that launched activity, as a tapped notification's intent carries it, else null. */
	public static XGPushClickedResult onActivityStarted(Activity activity) {
		String content = activity.getIntent() == null ? null : activity.getIntent().getStringExtra(CUSTOM_CONTENT);
		return content == null ? null : new XGPushClickedResult(content);
	}

	public static void onActivityStoped(Activity activity) {
	}
}
