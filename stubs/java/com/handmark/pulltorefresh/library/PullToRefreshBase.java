// Stand-in for the pull-to-refresh library: a vertical layout around a scrolling view; a pull at either end calls the refresh listener.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean permitsStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** Sets the labels of the ends it was made for. */
	public class LoadingLayoutProxy {
		private final boolean start, end;

		LoadingLayoutProxy(boolean start, boolean end) {
			this.start = start;
			this.end = end;
		}

		public void setPullLabel(CharSequence label) {
			set(0, label);
		}

		public void setReleaseLabel(CharSequence label) {
			set(1, label);
		}

		public void setRefreshingLabel(CharSequence label) {
			set(2, label);
		}

		private void set(int kind, CharSequence label) {
			if (start) {
				labels[0][kind] = label;
			}
			if (end) {
				labels[1][kind] = label;
			}
		}
	}

	/** labels[end][kind]: end 0 = start, 1 = end; kind 0 = pull, 1 = release, 2 = refreshing. */
	private final CharSequence[][] labels = { { "下拉刷新", "松开刷新", "正在刷新..." }, { "上拉加载", "松开加载", "正在加载..." } };
	private final TextView[] indicators = new TextView[2];
	protected final FrameLayout content;
	private final T refreshableView;
	private final int touchSlop, threshold;

	private Mode mode = Mode.PULL_FROM_START;
	private Mode currentMode = Mode.PULL_FROM_START;
	private boolean refreshing, disableScrollingWhileRefreshing;
	private OnRefreshListener<T> onRefreshListener;
	private OnRefreshListener2<T> onRefreshListener2;
	private float downY;
	/** The end being pulled (PULL_FROM_START or PULL_FROM_END), or null. */
	private Mode pulling;
	private boolean pastThreshold;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setPadding(0, 0, 0, 0);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		threshold = (int) (64 * context.getResources().getDisplayMetrics().density);
		for (int i = 0; i < 2; i++) {
			indicators[i] = new TextView(context);
			indicators[i].setGravity(Gravity.CENTER);
			indicators[i].setPadding(0, threshold / 4, 0, threshold / 4);
			indicators[i].setVisibility(GONE);
		}
		content = new FrameLayout(context);
		refreshableView = createRefreshableView(context, attrs);
		refreshableView.setId(NO_ID);
		refreshableView.setVisibility(VISIBLE);
		content.addView(refreshableView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		super.addView(indicators[0], -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		super.addView(content, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		super.addView(indicators[1], -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	/** Children given in XML go into the refreshable view. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		((ViewGroup) refreshableView).addView(child, index, params);
	}

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
		if (!refreshing) {
			currentMode = mode == Mode.BOTH ? Mode.PULL_FROM_START : mode;
		}
	}

	public Mode getMode() {
		return mode;
	}

	/** The end that the last pull came from. */
	public Mode getCurrentMode() {
		return currentMode;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public void onRefreshComplete() {
		refreshing = false;
		indicators[0].setVisibility(GONE);
		indicators[1].setVisibility(GONE);
	}

	public LoadingLayoutProxy getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		return new LoadingLayoutProxy(includeStart, includeEnd);
	}

	public void setDisableScrollingWhileRefreshing(boolean disable) {
		disableScrollingWhileRefreshing = disable;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
		onRefreshListener2 = null;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		onRefreshListener2 = listener;
		onRefreshListener = null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (refreshing) {
			return disableScrollingWhileRefreshing;
		}
		if (mode == Mode.DISABLED) {
			return false;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			pulling = null;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			pulling = pullingEnd(ev.getY() - downY);
		}
		return pulling != null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshing) {
			return disableScrollingWhileRefreshing;
		}
		if (mode == Mode.DISABLED) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pulling = null;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			if (pulling == null) {
				pulling = pullingEnd(dy);
			}
			if (pulling != null) {
				int end = pulling == Mode.PULL_FROM_START ? 0 : 1;
				float distance = (end == 0 ? dy : -dy) / 2;
				pastThreshold = distance >= threshold;
				indicators[end].setText(labels[end][pastThreshold ? 1 : 0]);
				indicators[end].setVisibility(distance > 0 ? VISIBLE : GONE);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pulling != null && pastThreshold && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				startRefresh(pulling);
			} else {
				onRefreshComplete();
			}
			pulling = null;
			pastThreshold = false;
			break;
		default:
			break;
		}
		return true;
	}

	private Mode pullingEnd(float dy) {
		if (dy > touchSlop && mode.permitsStart() && isReadyForPullStart()) {
			return Mode.PULL_FROM_START;
		}
		if (dy < -touchSlop && mode.permitsEnd() && isReadyForPullEnd()) {
			return Mode.PULL_FROM_END;
		}
		return null;
	}

	private void startRefresh(Mode end) {
		refreshing = true;
		currentMode = end;
		int i = end == Mode.PULL_FROM_START ? 0 : 1;
		indicators[i].setText(labels[i][2]);
		indicators[i].setVisibility(VISIBLE);
		indicators[1 - i].setVisibility(GONE);
		if (onRefreshListener2 != null) {
			if (i == 0) {
				onRefreshListener2.onPullDownToRefresh(this);
			} else {
				onRefreshListener2.onPullUpToRefresh(this);
			}
		} else if (onRefreshListener != null) {
			onRefreshListener.onRefresh(this);
		}
	}
}
