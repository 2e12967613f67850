/*
 * Horizontal pager: the children are laid side by side at the container's size, and the current
 * page is shown by scrolling to page × width. Drags past the touch slop are intercepted. On
 * release, a swipe wider than a quarter of the width calls glideNext and does not scroll;
 * moveToView clamps the page, scrolls and reports onScreenChanage.
 */
package com.garlelia.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 左右滑动切换的标签页容器：每个子视图占一屏
 */
public class ScrollTab extends ViewGroup {

	public interface OnScreenChanageCallBack {
		/** 已切换到 page */
		void onScreenChanage(int page);

		/** 手指滑向 page */
		void glideNext(int page);
	}

	private OnScreenChanageCallBack callBack;
	/**
	 * onLayout scrolls back to this page after every layout.
	 */
	private int mCurScreen;
	private float downX;
	private boolean dragging;
	private final int touchSlop;

	public ScrollTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void mAddView(View view) {
		addView(view);
	}

	public void mAddView(View view, int index) {
		addView(view, index);
	}

	public void addScreen(View view) {
		mAddView(view);
	}

	public void addScreen(View view, int index) {
		mAddView(view, index);
	}

	public void setmCurScreen(int screen) {
		mCurScreen = screen;
		// Before the first layout the width is 0, so this scroll stays at 0; onLayout applies
		// mCurScreen afterwards.
		scrollTo(screen * getWidth(), 0);
	}

	public void setOnScreenChangeCallBack(OnScreenChanageCallBack callBack) {
		this.callBack = callBack;
	}

	public void moveToView(int screen) {
		// With three children a request for 7 becomes 2; with no children the result is 0.
		setmCurScreen(Math.max(0, Math.min(screen, getChildCount() - 1)));
		if (callBack != null) {
			callBack.onScreenChanage(mCurScreen);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			// Child i spans i×width to (i+1)×width; with width 720 the second child covers
			// 720–1440.
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		scrollTo(mCurScreen * width, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			dragging = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop) {
			dragging = true;
		}
		// Once this returns true, the rest of the gesture goes to onTouchEvent.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			return true;
		case MotionEvent.ACTION_UP:
			float dx = ev.getX() - downX;
			int page = mCurScreen;
			// With width 800, dx -250 moves to the next page and dx -150 stays; the first and last
			// pages do not wrap.
			if (dx < -getWidth() / 4 && page < getChildCount() - 1) {
				page++;
			} else if (dx > getWidth() / 4 && page > 0) {
				page--;
			}
			dragging = false;
			// A page change only notifies; nothing changes on screen until moveToView or
			// setmCurScreen is called. Otherwise the view snaps back.
			if (page != mCurScreen && callBack != null) {
				callBack.glideNext(page);
			} else {
				scrollTo(mCurScreen * getWidth(), 0);
			}
			return true;
		}
		// Move events are consumed as well, but the content does not follow the finger.
		return true;
	}
}
