/*
 * A ViewPager that tells a callback to stop auto-play when a finger goes down and to resume it
 * when the finger lifts. The callback is given in each constructor, and dispatchTouchEvent calls
 * it before the pager handles the event as usual.
 */
package com.dradevel.cn.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自定义ViewPager，通过SetAutoPlayAbled接口在按下的时候取消轮播，抬起的时候恢复
 */
public class PressedNoScrollViewPager extends ViewPager {

	/**
	 * Must be non-null, because dispatchTouchEvent calls it on every down and up event without a
	 * check.
	 */
	private SetAutoPlayAbled setAutoPlayAbled;

	/**
	 * 轮播开关回调接口
	 */
	public interface SetAutoPlayAbled {
		public void setAutoPlayAbled(boolean isAutoPlay);
	}

	public PressedNoScrollViewPager(Context context, SetAutoPlayAbled setAutoPlayAbled) {
		super(context);
		this.setAutoPlayAbled = setAutoPlayAbled;
	}

	public PressedNoScrollViewPager(Context context, AttributeSet attrs, SetAutoPlayAbled setAutoPlayAbled) {
		super(context, attrs);
		this.setAutoPlayAbled = setAutoPlayAbled;
	}

	/**
	 * 按下的时候通知停止轮播，抬起的时候通知恢复轮播
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			setAutoPlayAbled.setAutoPlayAbled(false);
		} else if (ev.getAction() == MotionEvent.ACTION_UP ) {
			setAutoPlayAbled.setAutoPlayAbled(true);
		}
		// The event is still passed to ViewPager, so swiping keeps working while auto-play is
		// paused.
		return super.dispatchTouchEvent(ev);
	}
}
