/*
 * Pull-to-refresh on the home page reloads the forum list through MyHomePage.loadForums.
 */
package com.garlelia.android.activity;

import com.garlelia.android.view.SwipeRefreshLayout;

/**
 * 下拉刷新主页
 */
class SwipeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
	private final MyHomePage h;

	SwipeRefreshListener(MyHomePage h) {
		this.h = h;
	}

	@Override
	public void onRefresh() {
		h.loadForums();
	}
}
