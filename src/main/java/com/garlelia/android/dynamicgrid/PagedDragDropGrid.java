/*
 * Shows one page of the adapter's tiles at a time, in rows of two, and flips pages on a horizontal
 * swipe. setup must run first, since every rebuild reads the adapter; each page change tears down
 * and recreates the child views, then notifies the listener.
 */
package com.garlelia.android.dynamicgrid;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * 分页的精选社方格：一次显示一页，左右滑动翻页；每格的视图与长按删除由 DynamicGridAdapter 给出
 */
public class PagedDragDropGrid extends LinearLayout {
	/** 横向滑动多少像素算翻页 */
	private static final int SWIPE_DISTANCE = 100;

	public interface OnPageChangedListener {
		void onPageChanged(PagedDragDropGrid sender, int newPageNumber);
	}

	private DynamicGridAdapter adapter;
	private OnPageChangedListener listener;
	private int page;
	private float downX;

	public PagedDragDropGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setup(DynamicGridAdapter adapter, ScrollView scrollView, Activity activity) {
		this.adapter = adapter;
	}

	public void setOnPageChangedListener(OnPageChangedListener listener) {
		this.listener = listener;
	}

	/** 按当前的数据重排当前页 */
	public void refreshPages() {
		removeAllViews();
		// Pulls page back when items shrink: page 1 falls to 0 once six items remain.
		page = Math.min(page, adapter.getPageCount() - 1);
		LinearLayout row = null;
		for (int i = 0; i < adapter.itemCount(page); i++) {
			// i = 0 always opens a row, so row is set before use; five tiles give rows of 2, 2 and
			// 1.
			if (i % DynamicGridAdapter.COLUMNS == 0) {
				row = new LinearLayout(getContext());
				addView(row);
			}
			row.addView(adapter.view(page, i));
		}
	}

	public void scrollToPage(int page) {
		// Clamped to the valid range; the listener fires even when the page does not change.
		this.page = Math.max(0, Math.min(page, adapter.getPageCount() - 1));
		refreshPages();
		if (listener != null) {
			listener.onPageChanged(this, this.page);
		}
	}

	public int currentPage() {
		return page;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
		} else if (ev.getAction() == MotionEvent.ACTION_UP && Math.abs(ev.getX() - downX) > SWIPE_DISTANCE && adapter != null) {
			scrollToPage(page + (ev.getX() < downX ? 1 : -1));
			// Consuming the release keeps it from the tiles, so a swipe does not also click one.
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	/** 删除一格后：重排，并告诉监听页数可能变了 */
	void itemRemoved() {
		scrollToPage(page);
	}
}
