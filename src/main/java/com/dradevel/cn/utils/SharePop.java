/*
 * Shows itself as a full-screen sharing popup as soon as it is constructed, with one tap target
 * each for an in-app contact share, WeChat friends, WeChat Moments and QQ. Each platform target
 * builds its share content from the same constructor arguments, posts it through the social
 * service and closes the popup when posting starts and again when it completes. The in-app option
 * needs a message entity and a logged-in user; otherwise it opens the login screen.
 */
package com.dradevel.cn.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.dradevel.cn.GloableValues;
import com.dradevel.cn.R;
import com.dradevel.cn.activity.LoginActivity;
import com.dradevel.cn.activity.SelectContactToShareActivity;
import com.dradevel.cn.entity.AppMsgEntity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

@SuppressLint("InlinedApi")
public class SharePop extends PopupWindow {

	/**
	 * parent only anchors the popup for showAtLocation; image_url may be null, in which case each
	 * platform shares without an image.
	 */
	public SharePop(final Context mContext, View parent,
			final AppMsgEntity msgEntity, final String share_content,
			final String share_title, final String click_url,
			final String image_url) {
		View view = View.inflate(mContext, R.layout.share_pop, null);
		view.startAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.fade_in));
		final LinearLayout ll_popup = (LinearLayout) view
				.findViewById(R.id.ll_share);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.in_to_top));
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		// A background drawable lets a PopupWindow dismiss on outside touches and the back key,
		// which the focusable and outside-touchable settings rely on.
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setContentView(view);
		// The window is shown from the constructor, so creating a SharePop is enough to display
		// it; the click listeners below are attached after it is on screen.
		this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		this.update();
		// 关闭
		FrameLayout fl_dismiss = (FrameLayout) view
				.findViewById(R.id.fl_dismiss);
		fl_dismiss.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// 分享朋友
		RelativeLayout rl_milu_friend = (RelativeLayout) view
				.findViewById(R.id.rl_milu_friend);
		// 分享微信好友
		RelativeLayout rl_weixin_friend = (RelativeLayout) view
				.findViewById(R.id.rl_weixin_friend);
		// 分享微信朋友圈
		RelativeLayout rl_weixin_circle = (RelativeLayout) view
				.findViewById(R.id.rl_weixin_circle);
		// 分享qq好友
		RelativeLayout rl_qq_friend = (RelativeLayout) view
				.findViewById(R.id.rl_qq_friend);
		rl_milu_friend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both a non-null msgEntity and AppConfig.currentUserStatus are required; the
				// entity travels through the static GloableValues.msgEntity rather than the
				// Intent, and the popup is dismissed only on this branch.
				if (msgEntity != null && AppConfig.currentUserStatus) {
					GloableValues.msgEntity = msgEntity;
					mContext.startActivity(new Intent(mContext,
							SelectContactToShareActivity.class));
					dismiss();

				} else {

					// Uses the clicked view's context, and the popup stays open while the login
					// screen starts.
					Intent intent = new Intent(v.getContext(),
							LoginActivity.class);
					v.getContext().startActivity(intent);
				}
			}
		});
		rl_weixin_friend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final UMSocialService mController = UMServiceFactory
						.getUMSocialService("com.umeng.share");
				String appID = "YOUR_WEIXIN_APP_ID";
				String appSecret = "YOUR_WEIXIN_APP_SECRET";
				// A friend handler and a Moments handler with setToCircle are both registered on
				// every click, with the same credentials, before the share content is set.
				UMWXHandler wxHandler = new UMWXHandler(mContext, appID,
						appSecret);
				wxHandler.addToSocialSDK();
				// 支持微信朋友圈
				UMWXHandler wxCircleHandler = new UMWXHandler(mContext, appID,
						appSecret);
				wxCircleHandler.setToCircle(true);
				wxCircleHandler.addToSocialSDK();
				WeiXinShareContent weixinContent = new WeiXinShareContent();
				weixinContent.setShareContent(share_content);
				weixinContent.setTitle(share_title);
				weixinContent.setTargetUrl(click_url);
				if (image_url != null) {
					weixinContent
							.setShareImage(new UMImage(mContext, image_url));
				}
				mController.setShareMedia(weixinContent);
				// The popup closes when posting starts, and dismiss is called again on completion
				// whatever the result code eCode is.
				mController.postShare(mContext, SHARE_MEDIA.WEIXIN,
						new SnsPostListener() {

							@Override
							public void onStart() {
								dismiss();
							}

							@Override
							public void onComplete(SHARE_MEDIA platform,
									int eCode, SocializeEntity entity) {
								dismiss();

							}
						});

			}
		});
		rl_weixin_circle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UMSocialService mController = UMServiceFactory
						.getUMSocialService("com.umeng.share");
				String appID = "YOUR_WEIXIN_APP_ID";
				String appSecret = "YOUR_WEIXIN_APP_SECRET";
				// 添加微信
				UMWXHandler wxHandler = new UMWXHandler(mContext, appID,
						appSecret);
				wxHandler.addToSocialSDK();
				UMWXHandler wxCircleHandler = new UMWXHandler(mContext, appID,
						appSecret);
				wxCircleHandler.setToCircle(true);
				wxCircleHandler.addToSocialSDK();

				// 添加微信朋友圈
				// 设置微信朋友圈分享内容
				CircleShareContent circleMedia = new CircleShareContent();
				// Moments uses CircleShareContent instead of WeiXinShareContent but fills the same
				// fields, again adding the image only when image_url is non-null.
				circleMedia.setShareContent(share_content);
				// 设置朋友圈title
				circleMedia.setTitle(share_title);
				if (image_url != null) {
					circleMedia.setShareImage(new UMImage(mContext, image_url));
				}
				circleMedia.setTargetUrl(click_url);
				mController.setShareMedia(circleMedia);
				mController.postShare(mContext, SHARE_MEDIA.WEIXIN_CIRCLE,
						new SnsPostListener() {

							@Override
							public void onStart() {
								dismiss();
							}

							@Override
							public void onComplete(SHARE_MEDIA platform,
									int eCode, SocializeEntity entity) {
								dismiss();
							}
						});
			}
		});
		rl_qq_friend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Below, mContext is cast to Activity for the QQ handler, so any other Context
				// throws ClassCastException on this click.
				UMSocialService mController = UMServiceFactory
						.getUMSocialService("com.umeng.share");
				// 添加qq
				UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(
						(Activity) mContext, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
				qqSsoHandler.addToSocialSDK();
				// 设置qq分享内容
				QQShareContent qqShareContent = new QQShareContent();
				qqShareContent.setShareContent(share_content);
				qqShareContent.setTitle(share_title);
				if (image_url != null) {
					qqShareContent.setShareImage(new UMImage(
							mContext, image_url));
				}
				qqShareContent.setTargetUrl(click_url);
				mController.setShareMedia(qqShareContent);
				// As with the WeChat options, the result code is not inspected; the popup closes
				// at start and on completion.
				mController.postShare(mContext, SHARE_MEDIA.QQ,
						new SnsPostListener() {

							@Override
							public void onStart() {
								dismiss();
							}

							@Override
							public void onComplete(SHARE_MEDIA platform,
									int eCode, SocializeEntity entity) {
								dismiss();
							}
						});

			}
		});
	}

}
