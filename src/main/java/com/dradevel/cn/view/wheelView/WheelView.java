/*
 * A vertical picker built on a ScrollView whose only child is a column of fixed-height text rows.
 * The padding set in onMeasure puts the row at scroll offset index × itemHeight in the middle, so
 * selecting is just scrolling. Taps, setCurrentItem and the settle poll after a touch all scroll
 * there and call select, which recolors the rows and tells the listener on a change.
 */
package com.dradevel.cn.view.wheelView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * A scrolling picker: the row in the middle is the selected one. A tap on a row, or a scroll that
 * comes to rest, selects the row in the middle and tells the listener.
 */
public class WheelView extends ScrollView {

	/** The rows of a wheel; getItemsCount() may be 0. */
	public interface WheelAdapter {
		int getItemsCount();

		/**
		 * Read once per index inside setAdapter, so later changes to the adapter show only after
		 * setAdapter is called again.
		 */
		String getItem(int index);
	}

	public interface OnWheelItemChangeListener {
		/**
		 * setAdapter resets the selection without calling this. Because select runs only while
		 * rows exist, lastpos is the row selected before and is never -1.
		 */
		void onSelectedItemChanged(WheelView wheel, int lastpos, int newpos);
	}

	private static final int VISIBLE_ITEMS = 5;

	private LinearLayout items;
	private int itemHeight;
	private int current = -1;
	private boolean lightBar = true;
	private Paint paint = new Paint();
	private OnWheelItemChangeListener listener;
	private int lastScrollY;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
		setVerticalScrollBarEnabled(false);
		setOverScrollMode(OVER_SCROLL_NEVER);
		items = new LinearLayout(context);
		items.setOrientation(LinearLayout.VERTICAL);
		addView(items, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** Shows a light band behind the selected row. */
	public void setLightBar(boolean lightBar) {
		this.lightBar = lightBar;
		invalidate();
	}

	public void setOnWheelItemChangeListener(OnWheelItemChangeListener listener) {
		this.listener = listener;
	}

	public void setAdapter(WheelAdapter adapter) {
		items.removeAllViews();
		int count = adapter == null ? 0 : adapter.getItemsCount();
		for (int i = 0; i < count; i++) {
			TextView row = new TextView(getContext());
			row.setGravity(Gravity.CENTER);
			row.setTextSize(16);
			row.setSingleLine(true);
			row.setText(adapter.getItem(i));
			final int index = i;
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					smoothScrollTo(0, index * itemHeight);
					select(index);
				}
			});
			items.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
		}
		current = count > 0 ? 0 : -1;
		scrollTo(0, 0);
		updateRows();
	}

	/** The selected row, or -1 when the wheel is empty. */
	public int getCurrentItem() {
		return current;
	}

	public void setCurrentItem(int index) {
		int count = items.getChildCount();
		if (count == 0) {
			return;
		}
		// Clamped to the rows: with 3 rows, 7 becomes 2 and -4 becomes 0.
		index = Math.max(0, Math.min(index, count - 1));
		// Jumps without animation. Before the first layout the ScrollView clamps this to 0, and
		// onLayout repeats the scroll.
		scrollTo(0, index * itemHeight);
		select(index);
	}

	private void select(int index) {
		int last = current;
		current = index;
		updateRows();
		if (last != index && listener != null) {
			listener.onSelectedItemChanged(this, last, index);
		}
	}

	private void updateRows() {
		for (int i = 0; i < items.getChildCount(); i++) {
			((TextView) items.getChildAt(i)).setTextColor(i == current ? 0xFF222222 : 0xFF999999);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = itemHeight * VISIBLE_ITEMS;
		int mode = MeasureSpec.getMode(heightMeasureSpec);
		int size = MeasureSpec.getSize(heightMeasureSpec);
		// An exact size, or an upper bound smaller than five rows, wins; otherwise five rows are
		// shown.
		if (mode == MeasureSpec.EXACTLY || (mode == MeasureSpec.AT_MOST && size < height)) {
			height = size;
		}
		// Blank space above the first and below the last row lets every row reach the middle.
		int pad = Math.max(0, (height - itemHeight) / 2);
		// setPadding asks for a new layout, so it is called only when the value changes. Example:
		// with itemHeight 120 and height 600, pad is 240, so the row at offset index × 120 shows
		// 240 px down, in the middle.
		if (items.getPaddingTop() != pad) {
			items.setPadding(0, pad, 0, pad);
		}
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Puts the scroll back on the selected row after each layout. This also applies a
		// setCurrentItem made before the rows had any height.
		if (current >= 0) {
			scrollTo(0, current * itemHeight);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = super.onTouchEvent(ev);
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// -1 is below any scroll offset, so the first settle run always waits another 50 ms.
			lastScrollY = -1;
			removeCallbacks(settle);
			postDelayed(settle, 50);
		}
		return handled;
	}

	/** Waits until a fling has stopped, then snaps to the nearest row and selects it. */
	private final Runnable settle = new Runnable() {
		@Override
		public void run() {
			int y = getScrollY();
			// Still moving, so check again in 50 ms; two equal readings 50 ms apart mean the fling
			// has ended.
			if (y != lastScrollY) {
				lastScrollY = y;
				postDelayed(this, 50);
				return;
			}
			int count = items.getChildCount();
			if (count == 0) {
				return;
			}
			// Nearest row: with itemHeight 120, y 290 gives 2.42, which rounds to 2 and snaps to
			// 240.
			int index = Math.max(0, Math.min(Math.round((float) y / itemHeight), count - 1));
			smoothScrollTo(0, index * itemHeight);
			select(index);
		}
	};

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The canvas is in content coordinates here, so adding scrollY keeps the band fixed on
		// screen over the middle row.
		float top = getScrollY() + items.getPaddingTop();
		float bottom = top + itemHeight;
		if (lightBar) {
			paint.setColor(0x1F3C8CE7);
			canvas.drawRect(0, top, getWidth(), bottom, paint);
		}
		paint.setColor(0xFFCCCCCC);
		canvas.drawLine(0, top, getWidth(), top, paint);
		canvas.drawLine(0, bottom, getWidth(), bottom, paint);
	}
}
