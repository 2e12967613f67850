/*
 * Closes MyHomePage's right-hand menu when the view is clicked.
 */
package com.garlelia.android.activity;

import android.view.View;

/**
 * 关上右侧菜单
 */
class RightMenuCloseClickListener implements View.OnClickListener {
	private final MyHomePage h;

	RightMenuCloseClickListener(MyHomePage h) {
		this.h = h;
	}

	@Override
	public void onClick(View v) {
		h.closeRightMenu();
	}
}
