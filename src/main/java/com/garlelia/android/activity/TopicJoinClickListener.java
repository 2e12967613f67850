/*
 * Opens DigestsList in topic mode with the topic id and forum id, passing joinCount under the
 * "posts" extra.
 */
package com.garlelia.android.activity;

import android.content.Intent;
import android.view.View;

/**
 * 参与的人：话题的参与者列表
 */
class TopicJoinClickListener implements View.OnClickListener {
	private final TopicDetail t;

	TopicJoinClickListener(TopicDetail t) {
		this.t = t;
	}

	@Override
	public void onClick(View v) {
		t.startActivity(new Intent(t, DigestsList.class).putExtra("type", "topic").putExtra("topicid", t.topicId)
				.putExtra("posts", t.joinCount).putExtra("fid", t.forumId));
	}
}
