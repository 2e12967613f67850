/*
 * Background job that fetches one page of a selected forum's feed and posts the data array to the
 * ForumCategory handler as what 2, with pageNo in arg1.
 */
package com.garlelia.android.activity;

import android.os.Message;

import com.garlelia.android.appwidget.API;
import com.garlelia.android.appwidget.APIException;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 右栏：一个精选社的动态，第 pageNo 页
 */
class CategoryPageThread implements Runnable {
	private final ForumCategory f;
	private final int forumId;

	CategoryPageThread(ForumCategory f, int forumId) {
		this.f = f;
		this.forumId = forumId;
	}

	@Override
	public void run() {
		// Starts as the what-3 error message, so any caught failure still reaches the handler with
		// a text to show.
		Message msg = f.handler.obtainMessage(3, "网络不给力");
		try {
			JSONObject json = new API(f).GetJxsDetail(forumId, false, true, f.pageNo);
			// Set before max_page is read, so a later JSON failure still leaves loadMode at 2.
			f.loadMode = 2;
			f.pageCount = json.getInt("max_page");
			msg = f.handler.obtainMessage(2, f.pageNo, 0, json.getJSONArray("data"));
		} catch (APIException e) {
			f.util.logError(e.getMessage());
		} catch (IOException e) {
			f.util.logError(e.getMessage());
		} catch (JSONException e) {
			f.util.logError(e.getMessage());
		}
		msg.sendToTarget();
	}
}
