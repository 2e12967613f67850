package com.garlelia.android.activity;

/**
 * 打开回复引用的投稿
 */
class ReferenceClickListener extends ReplySubjectClickListener {

	ReferenceClickListener(ReplyToComment r) {
		super(r);
	}
}
