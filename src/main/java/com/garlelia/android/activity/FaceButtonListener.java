/*
 * Toggles the emoji panel: the faceVisible flag flips and the panel's visibility is set from the
 * new value.
 */
package com.garlelia.android.activity;

import android.view.View;

/**
 * 表情按钮：开关表情面板
 */
class FaceButtonListener implements View.OnClickListener {
	private final ReplyToComment r;

	FaceButtonListener(ReplyToComment r) {
		this.r = r;
	}

	@Override
	public void onClick(View v) {
		r.faceVisible = !r.faceVisible;
		r.faceChooseLayout.setVisibility(r.faceVisible ? View.VISIBLE : View.GONE);
	}
}
