/*
 * Reloads the first page of topic replies in the background and hands the JSON to the listener on
 * the UI thread.
 */
package com.garlelia.android.activity;

import com.garlelia.android.appwidget.API;
import com.garlelia.android.appwidget.APIException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重新取第一页回应，在主线程交给监听
 */
class TopicReplyRefreshRunnable implements Runnable {
	private final TopicDetail t;
	private final TopicReplyRefreshListener listener;

	TopicReplyRefreshRunnable(TopicDetail t, TopicReplyRefreshListener listener) {
		this.t = t;
		this.listener = listener;
	}

	@Override
	public void run() {
		try {
			// "0" as the cursor asks for the first page rather than the page after lastId.
			final JSONObject json = new API(t).getTopicReplies(t.topicId, "0");
			t.runOnUiThread(new Runnable() {
				public void run() {
					try {
						listener.onRefreshed(json);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		} catch (APIException e) {
			// On an API error only the stack trace is printed, and the listener is not called.
			e.printStackTrace();
		}
	}
}
