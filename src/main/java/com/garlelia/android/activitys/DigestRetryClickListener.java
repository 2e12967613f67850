/*
 * Retry button handler: calls loadDigestList again and leaves pageIndex and the chosen forum as
 * they are.
 */
package com.garlelia.android.activitys;

import android.view.View;

/**
 * 网络不给力时点击刷新
 */
class DigestRetryClickListener implements View.OnClickListener {
	private final MyDigestActivity g;

	DigestRetryClickListener(MyDigestActivity g) {
		this.g = g;
	}

	@Override
	public void onClick(View v) {
		g.loadDigestList();
	}
}
