/*
 * Closes the join dialog, then joins the topic's group by its forumId.
 */
package com.garlelia.android.activity;

import android.view.View;

import com.garlelia.android.dialog.ForumJoiner;

/**
 * 加入话题所在的精选社
 */
class TopicJoinConfirmListener implements View.OnClickListener {
	private final TopicDetail t;

	TopicJoinConfirmListener(TopicDetail t) {
		this.t = t;
	}

	@Override
	public void onClick(View v) {
		t.joinDialog.dismiss();
		ForumJoiner.join(t, t.forumId);
	}
}
