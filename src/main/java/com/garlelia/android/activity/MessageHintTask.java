/*
 * Timer task that posts an empty message 0, so MessageHandler hides the badge on the handler's
 * thread.
 */
package com.garlelia.android.activity;

import java.util.TimerTask;

/**
 * 新消息标记显示片刻后交给 MessageHandler 收起
 */
class MessageHintTask extends TimerTask {
	private final MyMessages mm;

	MessageHintTask(MyMessages mm) {
		this.mm = mm;
	}

	@Override
	public void run() {
		mm.handler.sendEmptyMessage(0);
	}
}
