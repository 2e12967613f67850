/*
 * Background job that fetches one page of recommended forums and posts the flist array to the
 * ForumCategory handler as what 2, with pageNo in arg1.
 */
package com.garlelia.android.activity;

import android.os.Message;

import com.garlelia.android.appwidget.API;
import com.garlelia.android.appwidget.APIException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 右栏：推荐的精选社，第 pageNo 页
 */
class CategoryTopicThread implements Runnable {
	private final ForumCategory f;

	CategoryTopicThread(ForumCategory f) {
		this.f = f;
	}

	@Override
	public void run() {
		// Default what-3 error message, sent unchanged when the request or parsing fails;
		// pageCount only changes on success.
		Message msg = f.handler.obtainMessage(3, "网络不给力");
		try {
			JSONObject data = new API(f).getForumsByType(-1, f.pageNo, true).getJSONObject("data");
			f.pageCount = data.getInt("max_page");
			msg = f.handler.obtainMessage(2, f.pageNo, 0, data.getJSONArray("flist"));
		} catch (APIException e) {
			f.util.logError(e.getMessage());
		} catch (JSONException e) {
			f.util.logError(e.getMessage());
		}
		msg.sendToTarget();
	}
}
