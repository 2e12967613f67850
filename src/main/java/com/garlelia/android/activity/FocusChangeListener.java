/*
 * Shows the fog overlay while the input has focus, hides it otherwise, and collapses the emoji
 * panel on either change.
 */
package com.garlelia.android.activity;

import android.view.View;

/**
 * 输入框得到焦点：背景变暗，收起表情面板
 */
class FocusChangeListener implements View.OnFocusChangeListener {
	private final CommentsList c;

	FocusChangeListener(CommentsList c) {
		this.c = c;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		c.fogView.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
		c.faceLayout.hideFaceView();
	}
}
