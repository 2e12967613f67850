/*
 * Clicking the selected category name makes ForumCategory load its root category again.
 */
package com.garlelia.android.activity;

import android.view.View;

/**
 * 点选中的分类名：回到根分类
 */
class SelectedNameClickListener implements View.OnClickListener {
	private final ForumCategory f;

	SelectedNameClickListener(ForumCategory f) {
		this.f = f;
	}

	@Override
	public void onClick(View v) {
		f.loadRoot();
	}
}
