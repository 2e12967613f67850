/*
 * A tap hides the cover view, the three guide views and the animation layout.
 */
package com.garlelia.android.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 点一下关掉新手引导
 */
class GuideClickListener implements View.OnClickListener {
	private final MyHomePage h;
	private final View[] guides;

	GuideClickListener(MyHomePage h, ImageView guide2, ImageView guide1, TextView guide3) {
		this.h = h;
		// The constructor takes guide2 before guide1; the array stores them in the order guide1,
		// guide2, guide3.
		this.guides = new View[] { guide1, guide2, guide3, h.animationLayout };
	}

	@Override
	public void onClick(View v) {
		h.coverView.setVisibility(View.GONE);
		for (View guide : guides) {
			guide.setVisibility(View.GONE);
		}
	}
}
