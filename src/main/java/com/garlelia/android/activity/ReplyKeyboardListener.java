/*
 * When the keyboard hides, removes the dimming overlay unless the face panel is showing. The
 * overlay stays up behind that panel.
 */
package com.garlelia.android.activity;

import android.view.View;

import com.garlelia.android.view.KeyboardLayout;

/**
 * 键盘收起时去掉阴影
 */
class ReplyKeyboardListener implements KeyboardLayout.onKybdsChangeListener {
	private final ReplyToComment r;

	ReplyKeyboardListener(ReplyToComment r) {
		this.r = r;
	}

	@Override
	public void onKeyBoardStateChange(int state) {
		if (state == KeyboardLayout.KEYBOARD_STATE_HIDE && !r.faceVisible) {
			r.foggyView.setVisibility(View.GONE);
		}
	}
}
