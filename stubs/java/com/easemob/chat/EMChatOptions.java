// Stand-in for the EaseMob chat SDK's options: the notification settings, kept as set.
package com.easemob.chat;

public class EMChatOptions {
	private boolean notificationEnable = true, noticeBySound = true, noticedByVibrate = true, useSpeaker = true;

	public void setNotificationEnable(boolean enable) {
		notificationEnable = enable;
	}

	public boolean getNotificationEnable() {
		return notificationEnable;
	}

	public void setNoticeBySound(boolean sound) {
		noticeBySound = sound;
	}

	public boolean getNoticedBySound() {
		return noticeBySound;
	}

	public void setNoticedByVibrate(boolean vibrate) {
		noticedByVibrate = vibrate;
	}

	public boolean getNoticedByVibrate() {
		return noticedByVibrate;
	}

	public void setUseSpeaker(boolean speaker) {
		useSpeaker = speaker;
	}

	public boolean getUseSpeaker() {
		return useSpeaker;
	}
}
