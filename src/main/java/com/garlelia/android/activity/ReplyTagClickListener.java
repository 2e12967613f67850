package com.garlelia.android.activity;

/**
 * “评论”标签：回复这条点评本身
 */
class ReplyTagClickListener extends ReplyCountClickListener {

	ReplyTagClickListener(ReplyToComment r) {
		super(r);
	}
}
