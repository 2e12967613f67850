/*
 * Hides the new-message badge of the tab whose indicator line is visible.
 */
package com.garlelia.android.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * 收起当前标签页的新消息标记
 */
class MessageHandler extends Handler {
	private final MyMessages mm;

	MessageHandler(MyMessages mm) {
		this.mm = mm;
	}

	@Override
	public void handleMessage(Message msg) {
		View[] lines = { mm.indicator1, mm.indicator2, mm.indicator3, mm.indicator4 };
		// indicators must hold at least four views, matched by position to the four lines.
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].getVisibility() == View.VISIBLE) {
				mm.indicators[i].setVisibility(View.GONE);
			}
		}
	}
}
