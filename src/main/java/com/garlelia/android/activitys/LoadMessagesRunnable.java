/*
 * Worker task that fetches one page of thread articles for the activity's uid and forumId, then
 * posts it to MyMessageActivity's handler.
 */
package com.garlelia.android.activitys;

import android.os.Message;

import com.garlelia.android.appwidget.API;
import com.garlelia.android.appwidget.APIException;

/**
 * 取 TA 的（没有 uid 时是我的）文章的第一页（arg1 为页码）
 */
class LoadMessagesRunnable implements Runnable {
	final MyMessageActivity g;

	LoadMessagesRunnable(MyMessageActivity g) {
		this.g = g;
	}

	/**
	 * Page 1 by default; MessageLoadMoreRunnable overrides this to ask for the next page.
	 */
	int page() {
		return 1;
	}

	@Override
	public void run() {
		// arg1 holds the page number, so the handler knows whether to reset the list or append to
		// it.
		Message msg = g.handler.obtainMessage(1, page(), 0);
		try {
			msg.obj = new API(g).getArticles("thread", g.uid, g.forumId, msg.arg1);
		} catch (APIException e) {
			// Failure is reported as a null payload rather than as an exception.
			msg.obj = null;
		}
		msg.sendToTarget();
	}
}
