/*
 * Keeps one process-wide helper. onInit stores the application context, builds the notifier on it
 * and publishes itself as the static instance, so getInstance returns null until onInit has run.
 * The notifier turns an incoming chat message into a status bar notice, shaped by the user's
 * message preferences.
 */
package com.dradevel.cn.applib.controller;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.easemob.chat.EMMessage;
import com.dradevel.cn.activity.ChatActivity;
import com.dradevel.cn.activity.HomeActivity;
import com.dradevel.cn.utils.MessagePerferenceUtils;

/**
 * Holds the application context of the chat SDK and the new-message notifier. The app's subclass
 * is created by BaseApplication; after onInit it is the instance that getInstance returns.
 */
public class HXSDKHelper {

	private static HXSDKHelper me;

	protected Context appContext;
	private HXNotifier notifier;

	public static HXSDKHelper getInstance() {
		return me;
	}

	public synchronized boolean onInit(Context context) {
		// The application context is held rather than the caller's, so the static reference keeps
		// no activity alive.
		appContext = context.getApplicationContext();
		notifier = new HXNotifier(appContext);
		me = this;
		return true;
	}

	public HXNotifier getNotifier() {
		return notifier;
	}

	/**
	 * 新消息通知栏提示, following the 消息提醒 settings.
	 */
	public static class HXNotifier {
		private static final int notifyID = 341;
		private Context context;

		public HXNotifier(Context context) {
			this.context = context;
		}

		/**
		 * Returns without notifying when message notifications are off. Otherwise sound and
		 * vibration are OR-ed into the defaults only when each is enabled, so with both off the
		 * defaults stay 0.
		 */
		public void onNewMsg(EMMessage message) {
			MessagePerferenceUtils prefs = MessagePerferenceUtils.getInstance();
			if (!prefs.getSettingMsgNotification()) {
				return;
			}
			int defaults = 0;
			if (prefs.getSettingMsgSound()) {
				defaults |= Notification.DEFAULT_SOUND;
			}
			if (prefs.getSettingMsgVibrate()) {
				defaults |= Notification.DEFAULT_VIBRATE;
			}
			String text = ChatActivity.getNickName(context, message.getFrom()) + ": " + ChatActivity.getMessageDigest(message);
			Intent intent = new Intent(context, HomeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// notifyID serves as both the request code and the notification id, so each new
			// message replaces the previous notice. Tapping the notice opens HomeActivity in a new
			// task.
			PendingIntent pi = PendingIntent.getActivity(context, notifyID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
					.setSmallIcon(context.getApplicationInfo().icon)
					.setWhen(System.currentTimeMillis())
					.setAutoCancel(true)
					.setContentTitle("迷露")
					.setTicker(text)
					.setContentText(text)
					.setDefaults(defaults)
					.setContentIntent(pi);
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.notify(notifyID, builder.getNotification());
		}
	}
}
