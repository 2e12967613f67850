/*
 * Opens the forum list of the user shown in HisPersonalInformation, passing that user's uid.
 */
package com.garlelia.android.activity;

import android.content.Intent;
import android.view.View;

import com.garlelia.android.activitys.MyForumActivity;

/**
 * TA 的精选社
 */
class ForumClickListener implements View.OnClickListener {
	private final HisPersonalInformation hp;

	ForumClickListener(HisPersonalInformation hp) {
		this.hp = hp;
	}

	@Override
	public void onClick(View v) {
		hp.startActivity(new Intent(hp, MyForumActivity.class).putExtra("uid", hp.uid));
	}
}
