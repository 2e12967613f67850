/*
 * Opens TopicDetail for the comment's topic, passing topicId under the "topicid" extra and fid
 * under "fid".
 */
package com.garlelia.android.activity;

import android.content.Intent;
import android.view.View;

/**
 * 话题的标题：打开这个话题
 */
class ThreadTitleClickListener implements View.OnClickListener {
	private final ReplyToComment r;

	ThreadTitleClickListener(ReplyToComment r) {
		this.r = r;
	}

	@Override
	public void onClick(View v) {
		r.startActivity(new Intent(r, TopicDetail.class).putExtra("topicid", r.topicId).putExtra("fid", r.fid));
	}
}
