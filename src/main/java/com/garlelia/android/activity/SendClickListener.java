/*
 * Sends a reply on the comment-reply screen from a worker thread. It posts what 3 to ReplyHandler
 * on success and what 2 otherwise. Blank input, after trimming, is stopped with a toast before any
 * thread starts.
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
 * 发出回复：回复点评者(replyMode 1)或回复某条回复的人(replyMode 2)；空的不发
 */
class SendClickListener implements View.OnClickListener {
	private final ReplyToComment r;

	SendClickListener(ReplyToComment r) {
		this.r = r;
	}

	@Override
	public void onClick(View v) {
		final String message = r.editText.getText().toString().trim();
		if (message.equals("")) {
			MyToast.makeText(r, "回复内容不能为空", 0, 0).show();
			return;
		}
		// The recipient is chosen on the UI thread and captured as final: replyMode 2 targets the
		// chosen replier, and any other mode targets the comment's author.
		final int touid = r.replyMode == 2 ? r.replyUid : r.authorUid;
		final String tousername = r.replyMode == 2 ? r.replyUser : r.authorName;
		new Thread(new Runnable() {
			public void run() {
				// It defaults to what 2 with a null obj, so an exception shows the handler's
				// network toast.
				Message msg = r.handler.obtainMessage(2);
				try {
					JSONObject json = new API(r).replyComment(r.fid, r.tid, r.replyId, r.threadUid, touid, tousername, message);
					msg.what = json.getInt("errno") == 0 ? 3 : 2;
					msg.obj = json;
				} catch (APIException e) {
					r.networkChecker.logError("APIException:" + e.getMessage());
				} catch (JSONException e) {
					r.networkChecker.logError("JSONException:" + e.getMessage());
				}
				msg.sendToTarget();
			}
		}).start();
	}
}
