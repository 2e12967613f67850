/*
 * Opens MyThreadActivity from the UpgradeProgress screen when clicked, with the default
 * transition.
 */
package com.garlelia.android.activity;

import android.content.Intent;
import android.view.View;

import com.garlelia.android.activitys.MyThreadActivity;

/**
 * 我的文章
 */
class ThreadClickListener implements View.OnClickListener {
	private final UpgradeProgress u;

	ThreadClickListener(UpgradeProgress u) {
		this.u = u;
	}

	@Override
	public void onClick(View v) {
		u.startActivity(new Intent(u, MyThreadActivity.class));
	}
}
