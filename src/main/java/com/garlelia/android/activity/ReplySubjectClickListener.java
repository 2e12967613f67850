/*
 * Opens PostDetailActivity for the post the comment belongs to or quotes. fid and tid are read
 * from ReplyToComment at click time.
 */
package com.garlelia.android.activity;

import android.content.Intent;
import android.view.View;

import com.garlelia.android.activitys.PostDetailActivity;

/**
 * 打开点评所在（或引用）的投稿
 */
class ReplySubjectClickListener implements View.OnClickListener {
	private final ReplyToComment r;

	ReplySubjectClickListener(ReplyToComment r) {
		this.r = r;
	}

	@Override
	public void onClick(View v) {
		r.startActivity(new Intent(r, PostDetailActivity.class).putExtra("fid", r.fid).putExtra("tid", r.tid));
	}
}
