/*
 * Fetches the next page of topic replies after lastId and posts it as what 2.
 */
package com.garlelia.android.activity;

import android.os.Message;

import com.garlelia.android.appwidget.API;
import com.garlelia.android.appwidget.APIException;

/**
 * 取话题回应的下一页（lastId 之后）
 */
class TopicRepliesLoadRunnable implements Runnable {
	private final TopicDetail t;

	TopicRepliesLoadRunnable(TopicDetail t) {
		this.t = t;
	}

	@Override
	public void run() {
		Message msg = t.handler.obtainMessage(2);
		try {
			msg.obj = new API(t).getTopicReplies(t.topicId, t.lastId);
		} catch (APIException e) {
			// On failure obj stays null and what becomes 3, which the handler shows as the network
			// toast.
			msg.what = 3;
		}
		msg.sendToTarget();
	}
}
