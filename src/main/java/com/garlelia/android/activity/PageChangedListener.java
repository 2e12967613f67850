/*
 * Refreshes the page dots through MyHomePage whenever the grid reports a page change, passing the
 * adapter rather than the new page number.
 */
package com.garlelia.android.activity;

import com.garlelia.android.dynamicgrid.DynamicGridAdapter;
import com.garlelia.android.dynamicgrid.PagedDragDropGrid;

/**
 * 翻页或删掉一格后：页码点跟着变
 */
class PageChangedListener implements PagedDragDropGrid.OnPageChangedListener {
	private final MyHomePage h;
	private final DynamicGridAdapter adapter;

	PageChangedListener(MyHomePage h, DynamicGridAdapter adapter) {
		this.h = h;
		this.adapter = adapter;
	}

	@Override
	public void onPageChanged(PagedDragDropGrid sender, int newPageNumber) {
		h.updatePageIndicator(adapter, false);
	}
}
