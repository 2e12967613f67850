/*
 * Requests the next result page: sets hasMore, advances the zero-based page and searches again.
 */
package com.garlelia.android.activity;

import android.view.View;

/**
 * 列表底部：下一页
 */
class TrackbackBottomListener implements View.OnClickListener {
	private final TrackbackPost k;

	TrackbackBottomListener(TrackbackPost k) {
		this.k = k;
	}

	@Override
	public void onClick(View v) {
		k.hasMore = true;
		k.page++;
		k.search();
	}
}
