/*
 * Opens MyForumActivity for a result with a slide-in-from-left transition, using the layout id
 * activity_my_forum as the request code.
 */
package com.garlelia.android.activitys;

import android.content.Intent;
import android.view.View;

import com.garlelia.android.R;

/**
 * 按精选社查看：从我的精选社里选一个
 */
class DigestFootClickListener implements View.OnClickListener {
	private final BaseActivity g;

	DigestFootClickListener(BaseActivity g) {
		this.g = g;
	}

	@Override
	public void onClick(View v) {
		g.startActivityForResult(new Intent(g, MyForumActivity.class), R.layout.activity_my_forum);
		g.overridePendingTransition(R.layout.push_left_in, R.layout.push_left_out);
	}
}
