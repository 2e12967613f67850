package com.garlelia.android.activity;

/**
 * 打开回复引用的投稿
 */
class ReplyReferenceClickListener extends ReplySubjectClickListener {

	ReplyReferenceClickListener(ReplyToComment r) {
		super(r);
	}
}
