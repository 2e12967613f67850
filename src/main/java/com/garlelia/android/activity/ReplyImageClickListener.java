/*
 * Opens the image URL given at construction with an ACTION_VIEW intent, so the system chooses
 * which app shows the full image.
 */
package com.garlelia.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * 看原图
 */
class ReplyImageClickListener implements View.OnClickListener {
	private final ReplyToComment r;
	private final String url;

	ReplyImageClickListener(ReplyToComment r, String url) {
		this.r = r;
		this.url = url;
	}

	@Override
	public void onClick(View v) {
		r.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
