/*
 * The search button runs TrackbackPost.search with the current keyword and page.
 */
package com.garlelia.android.activity;

import android.view.View;

/**
 * 搜索
 */
class TrackbackSubmitClickListener implements View.OnClickListener {
	private final TrackbackPost k;

	TrackbackSubmitClickListener(TrackbackPost k) {
		this.k = k;
	}

	@Override
	public void onClick(View v) {
		k.search();
	}
}
