/*
 * Sends the getdown moderation request on a new thread and posts the response to TopicDetail's
 * handler.
 */
package com.garlelia.android.activity;

import android.os.Message;

import com.garlelia.android.appwidget.API;
import com.garlelia.android.appwidget.APIException;

/**
 * 下架话题；成功后离开话题（TopicDetailHandler 的 what 4，arg1 为 1）
 */
class TopicTakeDownListener {
	private final TopicDetail t;

	TopicTakeDownListener(TopicDetail t) {
		this.t = t;
	}

	void takeDown() {
		new Thread(new Runnable() {
			public void run() {
				// what 4 with arg1 1 tells the handler to finish the screen once errno is 0.
				Message msg = t.handler.obtainMessage(4, 1, 0);
				try {
					msg.obj = new API(t).moderateTopic(t.forumId, t.topicId, "getdown");
				} catch (APIException e) {
					msg.obj = null;
				}
				msg.sendToTarget();
			}
		}).start();
	}
}
