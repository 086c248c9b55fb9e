/*
 * Turns each new chat command message into an app broadcast once the chat SDK has been set up by
 * the superclass.
 */
package com.dradevel.cn;

import android.content.Context;
import android.content.Intent;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.dradevel.cn.applib.controller.HXSDKHelper;
import com.dradevel.cn.receiver.CmdReceiver;

/**
 * The app's chat SDK helper: command messages from chat go on as the CmdReceiver broadcast.
 */
public class WYFHXSDKHelper extends HXSDKHelper {

	@Override
	public synchronized boolean onInit(Context context) {
		super.onInit(context);
		// Only command-message events are subscribed, and each one travels as the "cmd_value"
		// extra of a CmdReceiver.INTENT broadcast.
		EMChatManager.getInstance().registerEventListener(new EMEventListener() {
			@Override
			public void onEvent(EMNotifierEvent event) {
				if (event.getEvent() == EMNotifierEvent.Event.EventNewCMDMessage) {
					Intent intent = new Intent(CmdReceiver.INTENT);
					// Setting the package keeps the broadcast inside this app.
					intent.setPackage(appContext.getPackageName());
					intent.putExtra("cmd_value", (EMMessage) event.getData());
					appContext.sendBroadcast(intent);
				}
			}
		}, new EMNotifierEvent.Event[] { EMNotifierEvent.Event.EventNewCMDMessage });
		// Reports success whatever the superclass returned.
		return true;
	}
}
