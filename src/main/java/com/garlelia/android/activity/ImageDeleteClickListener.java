/*
 * Clears the chosen image: the flag goes false, the path becomes empty and the preview is hidden.
 */
package com.garlelia.android.activity;

import android.view.View;

/**
 * 去掉选的图片
 */
class ImageDeleteClickListener implements View.OnClickListener {
	private final SendReplyOrTopic s;

	ImageDeleteClickListener(SendReplyOrTopic s) {
		this.s = s;
	}

	@Override
	public void onClick(View v) {
		s.imageChosen = false;
		s.imagePath = "";
		s.imageLayout.setVisibility(View.GONE);
	}
}
