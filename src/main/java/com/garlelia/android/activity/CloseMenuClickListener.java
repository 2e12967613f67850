/*
 * Closes the right-hand drawer menu of the experimental home page on a tap.
 */
package com.garlelia.android.activity;

import android.view.View;

/**
 * 关上右侧菜单（实验版主页）
 */
class CloseMenuClickListener implements View.OnClickListener {
	private final MyHomePageTest t;

	CloseMenuClickListener(MyHomePageTest t) {
		this.t = t;
	}

	@Override
	public void onClick(View v) {
		t.drawerLayout.closeDrawer(t.rightMenuLayout);
	}
}
