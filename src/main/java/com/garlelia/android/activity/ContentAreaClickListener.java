package com.garlelia.android.activity;

/**
 * 点正文区域的空白：同点正文
 */
class ContentAreaClickListener extends ContentClickListener {

	ContentAreaClickListener(SendReplyOrTopic s) {
		super(s);
	}
}
