/*
 * Pull-to-refresh handler: sets the activity's pageIndex back to 0, then calls loadDigestList
 * again.
 */
package com.garlelia.android.activitys;

import com.garlelia.android.view.SwipeRefreshLayout;

/**
 * 下拉刷新：从第一页重新取
 */
class DigestRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
	private final MyDigestActivity g;

	DigestRefreshListener(MyDigestActivity g) {
		this.g = g;
	}

	@Override
	public void onRefresh() {
		g.pageIndex = 0;
		g.loadDigestList();
	}
}
