/*
 * ScrollView that calls a listener whenever, after a scroll, the bottom of its first child is in
 * view.
 */
package com.garlelia.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 滚到底部时回调的 ScrollView
 */
public class ScrollBottomScrollView extends ScrollView {

	public interface ScrollBottomListener {
		void scrollBottom();
	}

	private ScrollBottomListener listener;

	public ScrollBottomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollBottomListener(ScrollBottomListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// With t 1200, height 800 and a child 2000 tall this fires, and it fires again on each
		// further scroll change at the bottom.
		if (listener != null && getChildCount() > 0 && t + getHeight() >= getChildAt(0).getMeasuredHeight()) {
			listener.scrollBottom();
		}
	}
}
