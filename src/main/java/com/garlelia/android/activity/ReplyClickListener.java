/*
 * Opens TrackbackPost for the current forum so the user can search for a post to quote, with a
 * left-slide transition.
 */
package com.garlelia.android.activity;

import android.content.Intent;
import android.view.View;

import com.garlelia.android.R;

/**
 * 引用文章：去搜一篇投稿
 */
class ReplyClickListener implements View.OnClickListener {
	private final SendReplyOrTopic s;

	ReplyClickListener(SendReplyOrTopic s) {
		this.s = s;
	}

	@Override
	public void onClick(View v) {
		// The layout id serves as the request code, so SendReplyOrTopic matches the returned pick
		// by that code.
		s.startActivityForResult(new Intent(s, TrackbackPost.class).putExtra("fid", s.forumId), R.layout.activity_send_reply_or_topic);
		s.overridePendingTransition(R.layout.push_left_in, R.layout.push_left_out);
	}
}
