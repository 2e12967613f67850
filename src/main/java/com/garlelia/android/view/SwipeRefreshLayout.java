/*
 * Calls onRefresh when a downward pull of more than PULL_DISTANCE pixels ends while the child is
 * at its top. refreshing blocks further triggers until setRefreshing(false).
 */
package com.garlelia.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * 下拉刷新的外层：里面的列表在顶部时往下拉，松开就刷新
 */
public class SwipeRefreshLayout extends FrameLayout {
	/** 拉动多少像素后松开触发 */
	private static final int PULL_DISTANCE = 120;

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener listener;
	private boolean refreshing;
	private float downY;

	public SwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 转圈的颜色（这里不画转圈） */
	public void setColorSchemeResources(int... colorResIds) {
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public void setRefreshing(boolean refreshing) {
		// This must be set back to false once the refresh work is done, or no later pull can call
		// onRefresh.
		this.refreshing = refreshing;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The pull runs from the DOWN y to the UP y: down at 100 and up at 260 gives 160 > 120,
		// which triggers if the child cannot scroll further up.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP && isEnabled() && !refreshing && listener != null
				&& ev.getY() - downY > PULL_DISTANCE && getChildCount() > 0 && !getChildAt(0).canScrollVertically(-1)) {
			refreshing = true;
			listener.onRefresh();
		}
		// Every event is still dispatched normally, whether or not a refresh fired.
		return super.dispatchTouchEvent(ev);
	}
}
