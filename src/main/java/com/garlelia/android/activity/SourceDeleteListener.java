/*
 * Drops the quoted post: resets sourceTid to 0, clears the chosen flag and hides the source row.
 */
package com.garlelia.android.activity;

import android.view.View;

/**
 * 去掉引用的投稿
 */
class SourceDeleteListener implements View.OnClickListener {
	private final SendReplyOrTopic s;

	SourceDeleteListener(SendReplyOrTopic s) {
		this.s = s;
	}

	@Override
	public void onClick(View v) {
		s.sourceTid = 0;
		s.sourceChosen = false;
		s.sourceLayout.setVisibility(View.GONE);
	}
}
