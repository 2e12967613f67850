/*
 * Loads the root category list on a worker thread and posts it to the shared handler as what 1. An
 * API or JSON failure posts what 3 with a fixed network message instead. It puts the column back
 * into mode 0 with the default selected name before the request.
 */
package com.garlelia.android.activity;

import android.os.Message;

import com.garlelia.android.appwidget.API;
import com.garlelia.android.appwidget.APIException;
import com.garlelia.android.util.ForumJsonParser;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 左栏：根分类（loadMode 0）
 */
class CategoryListThread implements Runnable {
	private final ForumCategory f;

	CategoryListThread(ForumCategory f) {
		this.f = f;
	}

	@Override
	public void run() {
		// These two fields are set before the network call, so they hold even when the request
		// fails.
		f.loadMode = 0;
		f.selectedName = "推荐";
		Message msg = f.handler.obtainMessage(3, "网络不给力");
		try {
			JSONArray list = new API(f).getForumTypes().getJSONArray("data");
			JSONArray categories = new JSONArray();
			// Each entry of data wraps its category, so [{category:A},{category:B}] is flattened
			// to [A,B] before parsing.
			for (int i = 0; i < list.length(); i++) {
				categories.put(list.getJSONObject(i).getJSONObject("category"));
			}
			msg = f.handler.obtainMessage(1, -1, 0, ForumJsonParser.parse(f, categories));
		} catch (APIException e) {
			f.util.logError(e.getMessage());
		} catch (JSONException e) {
			f.util.logError(e.getMessage());
		}
		msg.sendToTarget();
	}
}
