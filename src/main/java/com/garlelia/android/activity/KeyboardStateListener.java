/*
 * Records the keyboard state on CommentsList and shows the fog overlay only while the keyboard is
 * up.
 */
package com.garlelia.android.activity;

import android.view.View;

import com.garlelia.android.view.KeyboardLayout;

/**
 * 键盘弹出时背景变暗、收起时复原
 */
class KeyboardStateListener implements KeyboardLayout.onKybdsChangeListener {
	private final CommentsList c;

	KeyboardStateListener(CommentsList c) {
		this.c = c;
	}

	@Override
	public void onKeyBoardStateChange(int state) {
		// True only for KEYBOARD_STATE_SHOW; any other state counts as hidden.
		c.keyboardShown = state == KeyboardLayout.KEYBOARD_STATE_SHOW;
		c.fogView.setVisibility(c.keyboardShown ? View.VISIBLE : View.GONE);
	}
}
