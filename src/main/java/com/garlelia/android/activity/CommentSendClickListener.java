/*
 * Sends a comment on a topic from a worker thread and reports back to the comments screen's
 * handler. It posts what 3 when the server accepts the comment and what 2 otherwise. Blank input,
 * after trimming, is stopped with a toast before any thread starts.
 */
package com.garlelia.android.activity;

import android.os.Message;
import android.view.View;

import com.garlelia.android.appwidget.API;
import com.garlelia.android.appwidget.APIException;
import com.garlelia.android.view.MyToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发出点评；空的不发
 */
class CommentSendClickListener implements View.OnClickListener {
	private final CommentsList c;

	CommentSendClickListener(CommentsList c) {
		this.c = c;
	}

	@Override
	public void onClick(View v) {
		// The trimmed text is captured as final here, so later edits in the box do not change what
		// is sent.
		final String message = c.editText.getText().toString().trim();
		if (message.equals("")) {
			MyToast.makeText(c, "点评内容不能为空", 0, 0).show();
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				// The message starts as what 2 with a null obj, so an exception shows the
				// handler's network message.
				Message msg = c.handler.obtainMessage(2);
				try {
					JSONObject json = new API(c).comment(c.forumId, c.topicId, message);
					msg.what = json.getInt("errno") == 0 ? 3 : 2;
					msg.obj = json;
				} catch (APIException e) {
					c.networkUtil.logError("APIException:" + e.getMessage());
				} catch (JSONException e) {
					c.networkUtil.logError("JSONException:" + e.getMessage());
				}
				msg.sendToTarget();
			}
		}).start();
	}
}
