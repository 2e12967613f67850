/*
 * Shows the dimming overlay while the reply box has focus and hides it otherwise. Every focus
 * change also closes the face panel and clears faceVisible to match.
 */
package com.garlelia.android.activity;

import android.view.View;

/**
 * 输入框得到焦点：背景变暗，收起表情面板
 */
class ReplyFocusListener implements View.OnFocusChangeListener {
	private final ReplyToComment r;

	ReplyFocusListener(ReplyToComment r) {
		this.r = r;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		r.foggyView.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
		r.faceLayout.hideFaceView();
		r.faceVisible = false;
	}
}
