/*
 * Runs the title field's focus handling first, then hides the emoji panel on every focus change,
 * gained or lost.
 */
package com.garlelia.android.activity;

import android.view.View;

/**
 * 正文得到焦点：同标题，并收起表情面板
 */
class ContentFocusListener extends TitleFocusListener {

	ContentFocusListener(SendReplyOrTopic s) {
		super(s);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		super.onFocusChange(v, hasFocus);
		s.faceLayout.hideFaceView();
	}
}
