/*
 * Background job that fetches the current user's personal center and posts the reply, or null on
 * failure, to the MyPersonalInformation handler.
 */
package com.garlelia.android.activity;

import android.os.Message;

import com.garlelia.android.appwidget.API;
import com.garlelia.android.appwidget.APIException;

/**
 * 取我的个人信息
 */
class LoadRunnable implements Runnable {
	private final MyPersonalInformation p;

	LoadRunnable(MyPersonalInformation p) {
		this.p = p;
	}

	@Override
	public void run() {
		Message msg = p.handler.obtainMessage();
		try {
			msg.obj = new API(p).myPersonalCenter();
		} catch (APIException e) {
			msg.obj = null;
		}
		msg.sendToTarget();
	}
}
