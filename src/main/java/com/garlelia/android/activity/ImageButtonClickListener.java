/*
 * Opens the system picker for external images; the result returns to SendReplyOrTopic with request
 * code 2.
 */
package com.garlelia.android.activity;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

/**
 * 从相册选一张图片（请求码 2）
 */
class ImageButtonClickListener implements View.OnClickListener {
	private final SendReplyOrTopic s;

	ImageButtonClickListener(SendReplyOrTopic s) {
		this.s = s;
	}

	@Override
	public void onClick(View v) {
		s.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2);
	}
}
