/*
 * A tap sets both the given guide layout and its mask to GONE.
 */
package com.garlelia.android.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * 点一下关掉新手引导
 */
class GuideDismissListener implements View.OnClickListener {
	private final LinearLayout layout;
	private final RelativeLayout mask;

	GuideDismissListener(SendReplyOrTopic s, LinearLayout layout, RelativeLayout mask) {
		this.layout = layout;
		this.mask = mask;
	}

	@Override
	public void onClick(View v) {
		layout.setVisibility(View.GONE);
		mask.setVisibility(View.GONE);
	}
}
