/*
 * Background job that fetches a forum's new feeds for fid and posts the reply, or null on failure,
 * to the NewFeedsList handler.
 */
package com.garlelia.android.activity;

import android.os.Message;

import com.garlelia.android.appwidget.API;
import com.garlelia.android.appwidget.APIException;

/**
 * 取精选社的新动态
 */
class FeedsLoader implements Runnable {
	private final NewFeedsList n;

	FeedsLoader(NewFeedsList n) {
		this.n = n;
	}

	@Override
	public void run() {
		Message msg = n.handler.obtainMessage();
		try {
			msg.obj = new API(n).getNewFeeds(n.fid);
		} catch (APIException e) {
			msg.obj = null;
		}
		msg.sendToTarget();
	}
}
