/*
 * Retry button: it loads the article list again on click.
 */
package com.garlelia.android.activitys;

import android.view.View;

/**
 * 网络不给力时点击刷新
 */
class MessageRetryClickListener implements View.OnClickListener {
	private final MyMessageActivity g;

	MessageRetryClickListener(MyMessageActivity g) {
		this.g = g;
	}

	@Override
	public void onClick(View v) {
		g.loadMessages();
	}
}
