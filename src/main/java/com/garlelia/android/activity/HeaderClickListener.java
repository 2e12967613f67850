/*
 * Tapping the header title opens the post these comments belong to, passing the list's forum and
 * topic ids.
 */
package com.garlelia.android.activity;

import android.content.Intent;
import android.view.View;

import com.garlelia.android.activitys.PostDetailActivity;

/**
 * 列表头的标题：打开这篇投稿
 */
class HeaderClickListener implements View.OnClickListener {
	private final CommentsList c;

	HeaderClickListener(CommentsList c) {
		this.c = c;
	}

	@Override
	public void onClick(View v) {
		c.startActivity(new Intent(c, PostDetailActivity.class).putExtra("fid", c.forumId).putExtra("tid", c.topicId));
	}
}
