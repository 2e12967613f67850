/*
 * Opens the comment author's personal center when the avatar is tapped, passing the author's uid
 * to it as a string extra.
 */
package com.garlelia.android.activity;

import android.content.Intent;
import android.view.View;

import com.garlelia.android.activitys.HisPersonalCenterActivity;

/**
 * 点评者的个人中心
 */
class AvatarClickListener implements View.OnClickListener {
	private final ReplyToComment r;

	AvatarClickListener(ReplyToComment r) {
		this.r = r;
	}

	@Override
	public void onClick(View v) {
		r.startActivity(new Intent(r, HisPersonalCenterActivity.class).putExtra("uid", String.valueOf(r.authorUid)));
	}
}
