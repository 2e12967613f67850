package com.garlelia.android.activity;

/**
 * 看原图（页面里的点评）
 */
class ReplyImageClickListenerAlt extends ReplyImageClickListener {

	ReplyImageClickListenerAlt(ReplyToComment r, String url) {
		super(r, url);
	}
}
