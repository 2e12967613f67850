/*
 * Runs on the main thread and handles the result of SubmitClickListener on the compose screen. It
 * turns a failure into an error response for the activity to show. On success it either returns
 * the new reply to the caller or opens the new topic.
 */
package com.garlelia.android.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.garlelia.android.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发出的结果：出错告诉用户；回应交回给话题页（它把这条回应放在最前），新话题打开话题页
 */
class SendResultHandler extends Handler {
	private final SendReplyOrTopic s;

	SendResultHandler(SendReplyOrTopic s) {
		this.s = s;
	}

	@Override
	public void handleMessage(Message msg) {
		JSONObject json = (JSONObject) msg.obj;
		// The submit button, disabled before sending, is turned back on first, so every outcome
		// re-enables it.
		s.submitButton.setEnabled(true);
		try {
			if (json == null) {
				// A null obj from a thrown request becomes an error object, so handleResponse
				// deals with a single shape.
				s.handleResponse(new JSONObject().put("errno", 1).put("errstr", "网络不给力"));
			} else if (json.getInt("errno") != 0) {
				s.handleResponse(json);
			} else if (s.isTopic) {
				JSONObject data = json.getJSONObject("data");
				Intent result = new Intent().putExtra("subject", data.getString("subject")).putExtra("threadposts", data.getString("threadposts"))
						.putExtra("message", data.getString("message")).putExtra("replyid", data.getInt("replyid")).putExtra("tid", data.getInt("tid"))
						.putExtra("imagesrc", data.getString("imagesrc")).putExtra("showimage", data.getString("showimage"));
				// The caller gets the reply fields back through this result intent, with the
				// layout id used as the result code.
				s.setResult(R.layout.activity_send_reply_or_topic, result);
				s.finish();
			} else if (s.isReply) {
				s.finish();
			} else {
				s.startActivity(new Intent(s, TopicDetail.class).putExtra("topicid", json.getJSONObject("data").getInt("topicid"))
						.putExtra("fid", s.forumId));
				s.finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
