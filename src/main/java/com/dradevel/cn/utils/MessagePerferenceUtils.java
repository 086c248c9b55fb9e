/*
 * Keeps four on/off message settings in a private shared-preferences file, one boolean key each,
 * behind one process-wide instance. init must run before getInstance, which returns null until
 * then; later init calls keep the first instance. Each setter commits at once, so a get right
 * after it sees the new value.
 */
package com.dradevel.cn.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The message notification settings (notify, sound, vibrate, speaker), kept in shared
 * preferences; all on until the user turns them off.
 */
public class MessagePerferenceUtils {
	private static MessagePerferenceUtils instance;
	private SharedPreferences prefs;

	private MessagePerferenceUtils(Context context) {
		// The application context is held rather than the caller's, so the long-lived instance
		// does not keep an activity alive.
		prefs = context.getApplicationContext().getSharedPreferences("msg_settings", Context.MODE_PRIVATE);
	}

	public static synchronized void init(Context context) {
		if (instance == null) {
			instance = new MessagePerferenceUtils(context);
		}
	}

	public static MessagePerferenceUtils getInstance() {
		return instance;
	}

	public boolean getSettingMsgNotification() {
		return prefs.getBoolean("notification", true);
	}

	public void setSettingMsgNotification(boolean on) {
		prefs.edit().putBoolean("notification", on).commit();
	}

	public boolean getSettingMsgSound() {
		return prefs.getBoolean("sound", true);
	}

	public void setSettingMsgSound(boolean on) {
		prefs.edit().putBoolean("sound", on).commit();
	}

	public boolean getSettingMsgVibrate() {
		return prefs.getBoolean("vibrate", true);
	}

	public void setSettingMsgVibrate(boolean on) {
		prefs.edit().putBoolean("vibrate", on).commit();
	}

	public boolean getSettingMsgSpeaker() {
		return prefs.getBoolean("speaker", true);
	}

	public void setSettingMsgSpeaker(boolean on) {
		prefs.edit().putBoolean("speaker", on).commit();
	}
}
