/*
 * Searches posts for the current keyword off the UI thread. It posts the JSON, or null after an
 * API error, to TrackbackPost's handler.
 */
package com.garlelia.android.activity;

import android.os.Message;

import com.garlelia.android.appwidget.API;
import com.garlelia.android.appwidget.APIException;

/**
 * 按关键词搜投稿的一页
 */
class TrackbackSearchRunnable implements Runnable {
	private final TrackbackPost k;

	TrackbackSearchRunnable(TrackbackPost k) {
		this.k = k;
	}

	@Override
	public void run() {
		Message msg = k.handler.obtainMessage();
		try {
			// page is zero-based here and one-based at the API, so page 0 requests page 1.
			msg.obj = new API(k).searchThreads(k.keyword, k.page + 1);
		} catch (APIException e) {
			msg.obj = null;
		}
		msg.sendToTarget();
	}
}
