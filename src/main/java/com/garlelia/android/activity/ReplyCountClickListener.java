/*
 * Switches the reply box into mode 1, aimed at the comment itself (toReplyId is set to replyId),
 * then focuses the box and opens the input.
 */
package com.garlelia.android.activity;

import android.view.View;

/**
 * 回复这条点评本身
 */
class ReplyCountClickListener implements View.OnClickListener {
	final ReplyToComment r;

	ReplyCountClickListener(ReplyToComment r) {
		this.r = r;
	}

	@Override
	public void onClick(View v) {
		r.replyMode = 1;
		r.toReplyId = r.replyId;
		r.editText.setHint("回复：" + r.authorName);
		r.editText.requestFocus();
		r.toggleInput(true);
	}
}
