/*
 * When the scroll view reaches the bottom, loads the next reply page only if more replies exist,
 * no load is in flight, and the first page has already built the adapter.
 */
package com.garlelia.android.activity;

import android.view.View;

import com.garlelia.android.view.ScrollBottomScrollView;

/**
 * 滚到底部：还有回应就取下一页
 */
class TopicScrollBottomListener implements ScrollBottomScrollView.ScrollBottomListener {
	private final TopicDetail t;

	TopicScrollBottomListener(TopicDetail t) {
		this.t = t;
	}

	@Override
	public void scrollBottom() {
		if (t.loadMore && !t.loadingReplies && t.postAdapter != null) {
			t.progressBar.setVisibility(View.VISIBLE);
			t.loadReplies();
		}
	}
}
