/*
 * Loads a topic off the UI thread and, only if that succeeds, also the forum's advertisement. Both
 * are posted to the TopicDetail handler in one message.
 */
package com.garlelia.android.activity;

import android.os.Message;

import com.garlelia.android.appwidget.API;
import com.garlelia.android.appwidget.APIException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取话题，连同精选社的广告（放在 advertisement 下）
 */
class TopicLoadRunnable implements Runnable {
	private final TopicDetail t;

	TopicLoadRunnable(TopicDetail t) {
		this.t = t;
	}

	@Override
	public void run() {
		// Starts as what 3 (error); only a topic with errno 0 is promoted to what 1.
		Message msg = t.handler.obtainMessage(3);
		try {
			API api = new API(t);
			JSONObject json = api.getTopic(t.forumId, t.topicId, true);
			if (json.getInt("errno") == 0) {
				JSONObject ad = api.getAdvertisement(t.forumId, 0, 0, 1, true);
				if (ad.getInt("errno") == 0) {
					// An ad response with non-zero errno is dropped, and the topic still goes out
					// as what 1.
					json.put("advertisement", ad.getJSONObject("data"));
				}
				msg.what = 1;
			}
			msg.obj = json;
		} catch (APIException e) {
			// An exception from either call sends a null obj, which the handler shows as the
			// network toast.
			msg.obj = null;
		} catch (JSONException e) {
			msg.obj = null;
		}
		msg.sendToTarget();
	}
}
