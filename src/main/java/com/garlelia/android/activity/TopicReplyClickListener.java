/*
 * Passes reply taps to TopicDetail.handleReply.
 */
package com.garlelia.android.activity;

import android.view.View;

/**
 * 回应：有权限时弹出回应选项，没加入精选社时先请加入
 */
class TopicReplyClickListener implements View.OnClickListener {
	private final TopicDetail t;

	TopicReplyClickListener(TopicDetail t) {
		this.t = t;
	}

	@Override
	public void onClick(View v) {
		t.handleReply();
	}
}
