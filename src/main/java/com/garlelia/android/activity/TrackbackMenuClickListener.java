/*
 * The back button returns the currently selected post, or none, through returnResult.
 */
package com.garlelia.android.activity;

import android.view.View;

/**
 * 返回：把选中的（或没有选的）投稿交回
 */
class TrackbackMenuClickListener implements View.OnClickListener {
	private final TrackbackPost k;

	TrackbackMenuClickListener(TrackbackPost k) {
		this.k = k;
	}

	@Override
	public void onClick(View v) {
		k.returnResult();
	}
}
