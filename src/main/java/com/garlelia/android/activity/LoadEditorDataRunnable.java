/*
 * Fetches the user's upgrade progress for one group on a worker thread and sends it as what 1. An
 * accepted response is cached under the uid and group id, and the handler gets only the data
 * object. A rejected response is passed whole, and any exception sends a null obj.
 */
package com.garlelia.android.activity;

import android.content.Context;
import android.os.Message;

import com.garlelia.android.appwidget.API;
import com.garlelia.android.appwidget.APIException;
import com.garlelia.android.util.CommentCache;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取我的升级进度并缓存
 */
class LoadEditorDataRunnable implements Runnable {
	private final UpgradeProgress u;

	LoadEditorDataRunnable(UpgradeProgress u) {
		this.u = u;
	}

	@Override
	public void run() {
		Message msg = u.handler.obtainMessage(1);
		try {
			JSONObject json = new API(u).getUpgradeProgress(u.forumId);
			if (json.getInt("errno") == 0) {
				// Only accepted responses are cached; an empty string is used when no uid is
				// stored.
				CommentCache.putJson(json.toString(), u.getSharedPreferences("kaoderv3", Context.MODE_PRIVATE).getString("uid", ""), u.forumId);
			}
			// Success passes the data object without errno and failure passes the whole response;
			// EditorHandler tells the two apart by checking for errno.
			msg.obj = json.getInt("errno") == 0 ? json.getJSONObject("data") : json;
		} catch (APIException e) {
			msg.obj = null;
		} catch (JSONException e) {
			msg.obj = null;
		}
		msg.sendToTarget();
	}
}
