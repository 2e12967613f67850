/*
 * Dismisses the join dialog without joining.
 */
package com.garlelia.android.activity;

import android.view.View;

/**
 * 不加入
 */
class TopicJoinCancelListener implements View.OnClickListener {
	private final TopicDetail t;

	TopicJoinCancelListener(TopicDetail t) {
		this.t = t;
	}

	@Override
	public void onClick(View v) {
		t.joinDialog.dismiss();
	}
}
