// Stand-in for the Umeng share SDK's share service: keeps the content and platform it is handed and answers success.
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.BaseShareContent;

import android.content.Context;

public class UMSocialService {
	/** The status code of a successful share. */
	public static final int SUCCESS = 200;

	private final SocializeEntity entity;
	private BaseShareContent shareMedia;
	private SHARE_MEDIA lastPlatform;
	private BaseShareContent lastShared;

	UMSocialService(String descriptor) {
		entity = new SocializeEntity(descriptor);
	}

	public void setShareMedia(BaseShareContent content) {
		shareMedia = content;
	}

	public void postShare(Context context, SHARE_MEDIA platform, SnsPostListener listener) {
		lastPlatform = platform;
		lastShared = shareMedia;
		listener.onStart();
		listener.onComplete(platform, SUCCESS, entity);
	}

	public SHARE_MEDIA getLastPlatform() {
		return lastPlatform;
	}

	public BaseShareContent getLastShared() {
		return lastShared;
	}
}
