/*
 * Pull-to-refresh on the experimental home page hands off to its refreshContent.
 */
package com.garlelia.android.activity;

import com.garlelia.android.view.SwipeRefreshLayout;

/**
 * 下拉刷新（实验版主页）
 */
class HomeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
	private final MyHomePageTest t;

	HomeRefreshListener(MyHomePageTest t) {
		this.t = t;
	}

	@Override
	public void onRefresh() {
		t.refreshContent();
	}
}
