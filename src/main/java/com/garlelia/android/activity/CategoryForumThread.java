/*
 * Fetches the featured groups of the chosen category on a worker thread and posts them to the
 * shared handler. It posts what 1 with the parsed list, or what 3 with an error text. It also
 * switches the left column into mode 1 once the server accepts the request.
 */
package com.garlelia.android.activity;

import android.os.Message;

import com.garlelia.android.appwidget.API;
import com.garlelia.android.appwidget.APIException;
import com.garlelia.android.util.ForumJsonParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 左栏：选中分类的精选社（loadMode 1）
 */
class CategoryForumThread implements Runnable {
	private final ForumCategory f;

	CategoryForumThread(ForumCategory f) {
		this.f = f;
	}

	@Override
	public void run() {
		// The default error message is built before the try block, so an API or JSON failure still
		// reaches the handler as what 3.
		Message msg = f.handler.obtainMessage(3, "网络不给力");
		try {
			JSONObject json = new API(f).getForumsByType(f.categoryId, 1, true);
			// The mode changes only when errno is 0, so a rejected request leaves the left column
			// in whatever mode it was in.
			f.loadMode = json.getInt("errno") == 0 ? 1 : f.loadMode;
			// On success, arg1 is -1 and is passed to showCategory as the selected row; on
			// failure, the server's errstr becomes the toast text.
			msg = json.getInt("errno") == 0 ? f.handler.obtainMessage(1, -1, 0, ForumJsonParser.parse(f, json.getJSONObject("data").getJSONArray("flist")))
					: f.handler.obtainMessage(3, json.getString("errstr"));
		} catch (APIException e) {
			f.util.logError(e.getMessage());
		} catch (JSONException e) {
			f.util.logError(e.getMessage());
		}
		msg.sendToTarget();
	}
}
