/*
 * Wraps a PopupWindow around a layout inflated from a resource id and sized to its content. The
 * popup takes focus, closes on an outside touch, has no visible background and uses the preview
 * animation style. showPopupWindow opens it below an anchor or closes it if it is already open,
 * and getlayout exposes the inflated view so callers can reach its children.
 */
package com.dradevel.cn.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.easemob.util.DensityUtil;
import com.dradevel.cn.R;

@SuppressLint("NewApi")
public class PopMenu extends PopupWindow {

	// 上下文
	private Context mContext;
	// 布局
	private View conentView;

	/**
	 * Takes an Activity for the inflater and keeps it as the Context that showPopupWindow later
	 * uses for the dp conversion.
	 */
	public PopMenu(Activity context, int layoutId) {
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 根据传入的布局id动态加载布局
		conentView = inflater.inflate(layoutId, null);
		// 将布局加入PopupWindow
		setContentView(conentView);

		// 设置大小
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);

		// 可以点击外部消失
		this.setOutsideTouchable(true);

		this.update();

		// 设置背景
		ColorDrawable dw = new ColorDrawable(0);
		// ColorDrawable(0) is fully transparent, so the popup has a background without any visible
		// fill behind the layout.
		this.setBackgroundDrawable(dw);
		// 动画效果
		this.setAnimationStyle(R.style.AnimationPreview);
	}

	/**
	 * 显示PopupWindow对象选择弹出位置
	 * 
	 * @param anchorView 目标对象
	 * */
	public void showPopupWindow(View anchorView) {
		// Acts as a toggle, so repeated calls on one anchor open and close the popup in turn.
		if (!this.isShowing()) {
			// Shifts the popup 85dp to the left of the anchor's left edge, converted to pixels for
			// the current screen density.
			showAsDropDown(anchorView, -DensityUtil.dip2px(mContext, 85), 0);
		} else {
			this.dismiss();
		}
	}

	/**
	 * 获取布局对象
	 * */
	public View getlayout() {
		// Callers use this view to find child views and attach their listeners.
		return conentView;
	}
}
