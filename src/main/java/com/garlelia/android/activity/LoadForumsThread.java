/*
 * Fetches the home payload on a worker thread for either home page and caches accepted responses.
 * It posts what 1 on success and what 4 otherwise; both home handlers treat 4 as an error. The
 * handler and cache key come from the constructor, so one runnable serves both screens.
 */
package com.garlelia.android.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.garlelia.android.appwidget.API;
import com.garlelia.android.appwidget.APIException;
import com.garlelia.android.util.CommentCache;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取首页：加入的精选社与自己的信息，以 cacheKey 缓存，交给主页的 Handler（what 1，出错 what 4）
 */
class LoadForumsThread implements Runnable {
	private final Context context;
	private final Handler handler;
	private final String cacheKey;

	LoadForumsThread(MyHomePage h) {
		// Binds to the main home page's handler and uses a stored preference value as the cache
		// key, or an empty string when it is missing.
		this(h, h.uiHandler, h.getSharedPreferences("kaoderv3", Context.MODE_PRIVATE).getString("garlelia_auth!@#$_a1", ""));
	}

	LoadForumsThread(Context context, Handler handler, String cacheKey) {
		this.context = context;
		this.handler = handler;
		this.cacheKey = cacheKey;
	}

	@Override
	public void run() {
		// It defaults to what 4 with a null obj, so an exception makes the handler show its
		// network message.
		Message msg = handler.obtainMessage(4);
		try {
			JSONObject json = new API(context).getUserHomeInfo();
			if (json.getInt("errno") == 0) {
				CommentCache.writeCache(json.toString(), cacheKey);
				msg.what = 1;
			}
			// A rejected response is attached as well, so the what 4 handler can show its errstr.
			msg.obj = json;
		} catch (APIException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		msg.sendToTarget();
	}
}
