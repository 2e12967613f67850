/*
 * Fetches the comment and its replies off the UI thread and posts the result to the ReplyToComment
 * handler. The message is what 1 with the JSON when errno is 0, and what 2 otherwise.
 */
package com.garlelia.android.activity;

import android.os.Message;

import com.garlelia.android.appwidget.API;
import com.garlelia.android.appwidget.APIException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取这条点评和它的回复
 */
class ReplyLoader implements Runnable {
	private final ReplyToComment r;

	ReplyLoader(ReplyToComment r) {
		this.r = r;
	}

	@Override
	public void run() {
		// Defaults to what 2 with no obj. That default is what gets sent when either exception is
		// caught, and the error is only logged through networkChecker.
		Message msg = r.handler.obtainMessage(2);
		try {
			JSONObject json = new API(r).getSecondReply(r.fid, r.replyId, true);
			msg.what = json.getInt("errno") == 0 ? 1 : 2;
			msg.obj = json;
		} catch (APIException e) {
			r.networkChecker.logError("APIException:" + e.getMessage());
		} catch (JSONException e) {
			r.networkChecker.logError("JSONException:" + e.getMessage());
		}
		// Sent on every path, so the handler always hears back.
		msg.sendToTarget();
	}
}
