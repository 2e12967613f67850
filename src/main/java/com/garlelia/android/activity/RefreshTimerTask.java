/*
 * Timer task that polls for unread messages and posts successful replies as what 2 to the handler
 * of the home page that built it.
 */
package com.garlelia.android.activity;

import android.content.Context;
import android.os.Handler;

import com.garlelia.android.appwidget.API;
import com.garlelia.android.appwidget.APIException;

import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定时取未读消息，交给主页的 Handler（what 2）
 */
class RefreshTimerTask extends TimerTask {
	private final Context context;
	private final Handler handler;

	/**
	 * Each home page variant supplies its own context and handler; both go through the private
	 * constructor.
	 */
	RefreshTimerTask(MyHomePage h) {
		this(h, h.uiHandler);
	}

	RefreshTimerTask(MyHomePageTest t) {
		this(t, t.handler);
	}

	private RefreshTimerTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void run() {
		try {
			JSONObject json = new API(context).getNewMessage();
			// A non-zero errno or any exception sends nothing, so the handler only ever receives
			// replies whose errno is 0.
			if (json.getInt("errno") == 0) {
				handler.obtainMessage(2, json).sendToTarget();
			}
		} catch (APIException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
