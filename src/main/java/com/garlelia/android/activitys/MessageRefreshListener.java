/*
 * Pull-to-refresh handler that starts the article list over from the beginning.
 */
package com.garlelia.android.activitys;

import com.garlelia.android.view.SwipeRefreshLayout;

/**
 * 下拉刷新：从第一页重新取
 */
class MessageRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
	private final MyMessageActivity g;

	MessageRefreshListener(MyMessageActivity g) {
		this.g = g;
	}

	@Override
	public void onRefresh() {
		// pageIndex is set to zero first, so a next-page request worked out from it would ask for
		// page 1.
		g.pageIndex = 0;
		g.loadMessages();
	}
}
