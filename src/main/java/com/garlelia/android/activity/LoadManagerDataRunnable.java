/*
 * Background job that fetches forum statistics and posts them as what 1 to the UpgradeProgress
 * handler.
 */
package com.garlelia.android.activity;

import android.os.Message;

import com.garlelia.android.appwidget.API;
import com.garlelia.android.appwidget.APIException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取精选社数据统计
 */
class LoadManagerDataRunnable implements Runnable {
	private final UpgradeProgress u;

	LoadManagerDataRunnable(UpgradeProgress u) {
		this.u = u;
	}

	@Override
	public void run() {
		Message msg = u.handler.obtainMessage(1);
		try {
			JSONObject json = new API(u).getForumStatistics(u.forumId);
			// On success only the data object is sent; otherwise the whole reply goes, and
			// ManagerHandler uses its errno key to spot the error.
			msg.obj = json.getInt("errno") == 0 ? json.getJSONObject("data") : json;
		} catch (APIException e) {
			msg.obj = null;
		} catch (JSONException e) {
			msg.obj = null;
		}
		msg.sendToTarget();
	}
}
