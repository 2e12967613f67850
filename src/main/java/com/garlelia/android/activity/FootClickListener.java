/*
 * Opens the forum's detail screen, passing the fid and name held by UpgradeProgress.
 */
package com.garlelia.android.activity;

import android.content.Intent;
import android.view.View;

import com.garlelia.android.activitys.ForumDetailActivity;

/**
 * 进入精选社
 */
class FootClickListener implements View.OnClickListener {
	private final UpgradeProgress u;

	FootClickListener(UpgradeProgress u) {
		this.u = u;
	}

	@Override
	public void onClick(View v) {
		u.startActivity(new Intent(u, ForumDetailActivity.class).putExtra("fid", u.forumId).putExtra("name", u.forumName));
	}
}
