/*
 * A tap after a load error restarts the left-column load through the owning ForumCategory.
 */
package com.garlelia.android.activity;

import android.view.View;

/**
 * 提示（出错时）：点一下重新加载左栏
 */
class BackClickListener implements View.OnClickListener {
	private final ForumCategory f;

	BackClickListener(ForumCategory f) {
		this.f = f;
	}

	@Override
	public void onClick(View v) {
		f.startThread();
	}
}
