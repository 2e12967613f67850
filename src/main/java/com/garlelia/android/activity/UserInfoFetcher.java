/*
 * Fetches another user's profile for uid in the background. It posts the JSON, or null after an
 * API error, to HisPersonalInformation's handler with arg1 0.
 */
package com.garlelia.android.activity;

import android.os.Message;

import com.garlelia.android.appwidget.API;
import com.garlelia.android.appwidget.APIException;

/**
 * 取 TA 的个人信息
 */
class UserInfoFetcher implements Runnable {
	private final HisPersonalInformation hp;

	UserInfoFetcher(HisPersonalInformation hp) {
		this.hp = hp;
	}

	@Override
	public void run() {
		Message msg = hp.handler.obtainMessage();
		try {
			msg.obj = new API(hp).hisPersonalCenter(hp.uid, true);
		} catch (APIException e) {
			msg.obj = null;
		}
		msg.sendToTarget();
	}
}
