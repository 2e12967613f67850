/*
 * Leaves the forum on a new background thread per tap and posts the server's reply, or null on
 * failure, to the UpgradeProgress handler as what 2.
 */
package com.garlelia.android.activity;

import android.os.Message;
import android.view.View;

import com.garlelia.android.appwidget.API;
import com.garlelia.android.appwidget.APIException;

/**
 * 退出精选社
 */
class ExitForumClickListener implements View.OnClickListener {
	private final UpgradeProgress u;

	ExitForumClickListener(UpgradeProgress u) {
		this.u = u;
	}

	@Override
	public void onClick(View v) {
		new Thread(new Runnable() {
			public void run() {
				Message msg = u.handler.obtainMessage(2);
				try {
					msg.obj = new API(u).cancleSubscribe(u.forumId);
				} catch (APIException e) {
					msg.obj = null;
				}
				msg.sendToTarget();
			}
		}).start();
	}
}
