/*
 * Mirrors the share board's visibility into shareBoardShowing, so TopicDetail can tell whether the
 * board is open.
 */
package com.garlelia.android.activity;

import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * 分享面板开着时，返回键先关面板
 */
class TopicShareBoardListener implements SocializeListeners.UMShareBoardListener {
	private final TopicDetail t;

	TopicShareBoardListener(TopicDetail t) {
		this.t = t;
	}

	@Override
	public void onShow() {
		t.shareBoardShowing = true;
	}

	@Override
	public void onDismiss() {
		t.shareBoardShowing = false;
	}
}
