/*
 * Background job for guests: fetches page 1 of recommended forums and posts the flist array to the
 * given handler.
 */
package com.garlelia.android.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.garlelia.android.appwidget.API;
import com.garlelia.android.appwidget.APIException;

import org.json.JSONException;

/**
 * 没登录时：取推荐的精选社，交给主页的 Handler 填进格子（what 3，出错 what 4）
 */
class LoadFootmarksThread implements Runnable {
	private final Context context;
	private final Handler handler;

	LoadFootmarksThread(MyHomePage h) {
		this(h, h.uiHandler);
	}

	LoadFootmarksThread(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void run() {
		// Starts as what 4 with no payload; only a full success switches it to 3, so any failure
		// posts 4.
		Message msg = handler.obtainMessage(4);
		try {
			msg.obj = new API(context).getForumsByType(-1, 1, false).getJSONObject("data").getJSONArray("flist");
			msg.what = 3;
		} catch (APIException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		msg.sendToTarget();
	}
}
