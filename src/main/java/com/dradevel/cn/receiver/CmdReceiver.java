/*
 * Handles pushed command broadcasts: it reads the message carried under the "cmd_value" extra and
 * parses its command body as JSON with "action", "msg" and "data" keys. It then posts a
 * notification whose tap launches the app with action and data attached, and finally sets badge
 * dots through the HomeActivity and MineFragment singletons according to the numeric action.
 * onReceive must store context and notificationManager in fields before it calls sendNotification,
 * because sendNotification reads both.
 */
package com.dradevel.cn.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.util.EasyUtils;
import com.dradevel.cn.activity.HomeActivity;
import com.dradevel.cn.fragment.MineFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdReceiver extends BroadcastReceiver {
	public final static String INTENT = "milu.cmd.broadcast";
	/**
	 * Used both as the PendingIntent request code and as the notification id, so each new command
	 * replaces the previous notification instead of stacking.
	 */
	protected static int notifyID = 342;
	protected static int foregroundNotifyID = 366;
	protected NotificationManager notificationManager = null;
	/**
	 * Set again on every onReceive and read by sendNotification; it is only valid for the
	 * broadcast being handled.
	 */
	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		// 透传消息
		this.context = context;
		notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
		EMMessage cmdMessage = intent.getParcelableExtra("cmd_value");
		if (EasyUtils.isAppRunningForeground(context)) {
			sendNotification(cmdMessage, true);
			Log.e("pid","app在前台");
		} else {
			sendNotification(cmdMessage, false);
			Log.e("pid","app在后台");
		}
		Log.e("pid","app收到了广播");
		
		// The registered command broadcast action is only logged here; it does not affect
		// handling.
		String broadcastAction = EMChatManager.getInstance().getCmdMessageBroadcastAction();
		
		Log.e("pid",broadcastAction);
		
	}
	
	private void sendNotification(EMMessage message, boolean isForeground) {
		// 获取透传消息
		CmdMessageBody cmdMsgBody = (CmdMessageBody) message.getBody();
		String actionJson=cmdMsgBody.action;
		
		String action = "0";
		String msg = "";
		String data = "";
		// Expects a body like {"action":"4","msg":"...","data":"..."}; getString throws when any
		// key is missing, so the method returns early with no notification and no dots.
		try {
			JSONObject json=new JSONObject(actionJson);
			action = json.getString("action");
			msg = json.getString("msg");
			data = json.getString("data");
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		
		// 获取启动类
		Intent clickIntent = context
				.getPackageManager()
				.getLaunchIntentForPackage(context.getApplicationInfo().packageName);
		
		// The extras travel on the launch intent so the activity that opens on tap can read the
		// action code and its data.
		clickIntent.putExtra("action", action)
		.putExtra("data", data);
		
		// 实例化notification
		NotificationCompat.Builder noBuilder= new NotificationCompat.Builder(context)
						.setSmallIcon(context.getApplicationInfo().icon)
						.setWhen(System.currentTimeMillis())
						.setAutoCancel(true);
	
		// With a fixed request code and FLAG_UPDATE_CURRENT, the same PendingIntent is reused and
		// its extras are overwritten by the latest command.
		PendingIntent pi =PendingIntent.getActivity(context, notifyID, clickIntent,PendingIntent.FLAG_UPDATE_CURRENT);
		noBuilder.setContentTitle("迷露");
		noBuilder.setTicker(msg);
		
        noBuilder.setContentText(msg);  
     
        noBuilder.setContentIntent(pi);  
        
        notificationManager.notify(notifyID, noBuilder.getNotification());
        
		// Codes 1 to 3 call leftTopDot(true); codes 4 to 7 call rightBottomDot(true), and then
		// pingjiaDot for 4 or huodongDot for 5 to 7; any other code sets no dot.
		switch (Integer.parseInt(action)) {
		case 1:
			// getInstance may return null, so every call is guarded; when it does, that dot is
			// simply not set.
			if (HomeActivity.getInstance() != null) {
				HomeActivity.getInstance().leftTopDot(true);
			}
			break;
		case 2:
			if (HomeActivity.getInstance() != null) {
				HomeActivity.getInstance().leftTopDot(true);
			}
			break;
		case 3:
			if (HomeActivity.getInstance() != null) {
				HomeActivity.getInstance().leftTopDot(true);
			}
			break;
		case 4:
			if (HomeActivity.getInstance() != null) {
				HomeActivity.getInstance().rightBottomDot(true);
			}
			if (MineFragment.getInstance() != null) {
				MineFragment.getInstance().pingjiaDot(true);
			}
			break;
		case 5:
			if (HomeActivity.getInstance() != null) {
				HomeActivity.getInstance().rightBottomDot(true);
			}
			if (MineFragment.getInstance() != null) {
				MineFragment.getInstance().huodongDot(true);
			}
			break;
		case 6:
			if (HomeActivity.getInstance() != null) {
				HomeActivity.getInstance().rightBottomDot(true);
			}
			if (MineFragment.getInstance() != null) {
				MineFragment.getInstance().huodongDot(true);
			}
			break;
		case 7:
			if (HomeActivity.getInstance() != null) {
				HomeActivity.getInstance().rightBottomDot(true);
			}
			if (MineFragment.getInstance() != null) {
				MineFragment.getInstance().huodongDot(true);
			}
			break;

		default:
			break;
		}
	}

}
