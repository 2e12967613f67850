/*
 * Worker task that fetches one page of the digest articles for the activity's uid and forumId, and
 * posts the result to the activity's handler.
 */
package com.garlelia.android.activitys;

import android.os.Message;

import com.garlelia.android.appwidget.API;
import com.garlelia.android.appwidget.APIException;

/**
 * 取推荐过的文章的第一页（arg1 为页码）
 */
class LoadDigestRunnable implements Runnable {
	final MyDigestActivity g;

	LoadDigestRunnable(MyDigestActivity g) {
		this.g = g;
	}

	/**
	 * Returns the page to request; it is overridable, and the base version always asks for page 1.
	 */
	int page() {
		return 1;
	}

	@Override
	public void run() {
		// what is 1, and arg1 carries the page number, which the handler later reads back.
		Message msg = g.handler.obtainMessage(1, page(), 0);
		try {
			msg.obj = new API(g).getArticles("digest", g.uid, g.forumId, msg.arg1);
		} catch (APIException e) {
			// A null payload tells the handler that the request failed, and the handler then shows
			// the network toast.
			msg.obj = null;
		}
		msg.sendToTarget();
	}
}
