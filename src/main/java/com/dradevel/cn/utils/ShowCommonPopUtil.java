/*
 * Builds popups over an Activity: a bottom share sheet, a centred prompt asking the user to log
 * in, and a tick-or-plain notice that the caller shows itself. The first two dim the Activity
 * window to half opacity while open and restore it through a dismiss listener, both through
 * backgroundAlpha. Because backgroundAlpha requires the stored context to be an Activity, so do
 * those two methods.
 */
package com.dradevel.cn.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.dradevel.cn.R;
import com.dradevel.cn.activity.LoginActivity;

/**
 * 公共弹出PopWindow的方法
 */
public class ShowCommonPopUtil {
	/**
	 * Used both to inflate layouts and as the Activity whose window is dimmed, so it must be an
	 * Activity for the share and login popups to work.
	 */
	private Context context;

	/**
	 * 构造器传一个上下文
	 * 
	 * @param context
	 */
	public ShowCommonPopUtil(Context context) {
		this.context = context;
	}

	/**
	 * 点击分享弹出分享界面
	 * 
	 * @param v
	 */
	public void showSharePopWindow(View v) {
		View popView = LayoutInflater.from(context).inflate(
				R.layout.popup_common_share_page, null);
		PopupWindow showSharePopWindow = new PopupWindow(popView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		showSharePopWindow.setBackgroundDrawable(new BitmapDrawable());
		showSharePopWindow.setFocusable(true);
		showSharePopWindow.setOutsideTouchable(true);
		showSharePopWindow.setContentView(popView);
		// 设置pop的弹出位置
		showSharePopWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		// Registered after showing, this listener restores full opacity on any dismissal,
		// including outside touches and back, undoing the 0.5f dim applied next.
		showSharePopWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
		backgroundAlpha(0.5f);

		LinearLayout common_share_milu = (LinearLayout) popView
				.findViewById(R.id.common_share_milu);
		LinearLayout common_share_weixin = (LinearLayout) popView
				.findViewById(R.id.common_share_weixin);
		LinearLayout common_share_weixin_friendcircle = (LinearLayout) popView
				.findViewById(R.id.common_share_weixin_friendcircle);
		LinearLayout common_share_qq = (LinearLayout) popView
				.findViewById(R.id.common_share_qq);
	}

	/**
	 * 改变背景透明度
	 */
	public void backgroundAlpha(float bgAlpha) {
		// alpha runs from 0.0 to 1.0: 0.5f halves the visibility of the Activity window behind a
		// popup and 1f restores it. Any non-Activity context throws IllegalArgumentException, and
		// since the show methods call this after showAtLocation, the popup is already on screen
		// when that happens.
		if (context instanceof Activity) {
			Activity act = (Activity) context;
			WindowManager.LayoutParams lp = act.getWindow().getAttributes();
			lp.alpha = bgAlpha; // 0.0-1.0
			act.getWindow().setAttributes(lp);
		} else {
			throw new IllegalArgumentException("上下文错误");
		}
	}

	/**
	 * 点击状态为未登录的动态弹出PopuWindow
	 * 
	 * @param v
	 */
	public void showIsLoginPopWindow(View v) {
		View popView = LayoutInflater.from(context).inflate(

		R.layout.popup_demand_login, null);
		// Centred and sized to its content on both axes, unlike the full-width share sheet.
		final PopupWindow showIsLoginPopWindow = new PopupWindow(popView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		showIsLoginPopWindow.setBackgroundDrawable(new BitmapDrawable());
		showIsLoginPopWindow.setFocusable(true);
		showIsLoginPopWindow.setOutsideTouchable(true);
		showIsLoginPopWindow.setContentView(popView);
		// 设置pop的弹出位置
		showIsLoginPopWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
		showIsLoginPopWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
		backgroundAlpha(0.5f);
		// 取消按钮
		TextView login_pop_cancel = (TextView) popView
				.findViewById(R.id.login_pop_cancel);
		// 登录按钮
		TextView login_pop_confirm = (TextView) popView
				.findViewById(R.id.login_pop_confirm);

		// 取消按钮点击事件
		login_pop_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The isShowing check means a tap after the window has closed does nothing.
				if (null != showIsLoginPopWindow
						&& showIsLoginPopWindow.isShowing()) {
					showIsLoginPopWindow.dismiss();
				}
			}
		});

		// 登录按钮点击事件
		login_pop_confirm.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Starts LoginActivity from the stored context; the popup is not dismissed here.
				context.startActivity(new Intent(context, LoginActivity.class));
			}
		});

	}

	/**
	 * 创建显示对号或错号提示的PopupWindow,点击内容区域时关闭
	 * 
	 * @param v
	 * @param flag
	 *            true时显示对勾图标
	 * @param message
	 *            弹出提示文字
	 */
	public PopupWindow getShowCorrectOrFlasePop(View v, boolean flag,
			String message) {
		// Unlike the other two, this popup is returned without being shown and never dims the
		// window, so the caller decides where and when to display it.
		View popView = LayoutInflater.from(context).inflate(

		R.layout.common_net_eror_pop, null);
		final PopupWindow correctPopWindow = new PopupWindow(popView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		correctPopWindow.setBackgroundDrawable(new BitmapDrawable());
		correctPopWindow.setFocusable(true);
		correctPopWindow.setOutsideTouchable(true);
		correctPopWindow.setContentView(popView);
		popView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != correctPopWindow && correctPopWindow.isShowing()) {
					correctPopWindow.dismiss();
				}

			}
		});
		ImageView iv_correct_flag_img = (ImageView) popView
				.findViewById(R.id.correct_flag_img);
		TextView text_alert_text = (TextView) popView
				.findViewById(R.id.alert_message);
		// When flag is false the image keeps whatever the layout defines, and a null message
		// likewise leaves the layout's text unchanged.
		if (flag) {
			iv_correct_flag_img.setImageResource(R.drawable.check_mark);
		}
		if (message != null) {
			text_alert_text.setText(message);

		}
		// 设置pop的进入的动画
		correctPopWindow.setAnimationStyle(R.style.CorrectPopAnim);
		// The animation style set just before returning takes effect when the caller later shows
		// the window.
		return correctPopWindow;

	}

}
