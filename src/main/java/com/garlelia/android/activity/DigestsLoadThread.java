/*
 * Background job that requests the next recommendation page (page + 1) and posts the reply, or
 * null on failure, to the DigestsList handler.
 */
package com.garlelia.android.activity;

import android.os.Message;

import com.garlelia.android.appwidget.API;
import com.garlelia.android.appwidget.APIException;

/**
 * 取推荐列表的下一页：推荐过文章的人、精选社的牛人或话题的参与者
 */
class DigestsLoadThread implements Runnable {
	private final DigestsList d;

	DigestsLoadThread(DigestsList d) {
		this.d = d;
	}

	@Override
	public void run() {
		Message msg = d.handler.obtainMessage();
		// Any type other than digest or superuser is sent as topic; only digest uses digestTid,
		// the others use topicIdValue.
		String type = d.type.equals("digest") || d.type.equals("superuser") ? d.type : "topic";
		int id = type.equals("digest") ? d.digestTid : d.topicIdValue;
		try {
			msg.obj = new API(d).getDigestUsers(type, d.forumId, id, d.page + 1);
		} catch (APIException e) {
			msg.obj = null;
		}
		msg.sendToTarget();
	}
}
