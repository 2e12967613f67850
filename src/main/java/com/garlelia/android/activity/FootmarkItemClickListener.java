/*
 * Opens a forum from the browsing history, reading its name and fid from the item's map.
 */
package com.garlelia.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.garlelia.android.activitys.ForumDetailActivity;

import java.util.Map;

/**
 * 浏览历史里的精选社
 */
class FootmarkItemClickListener implements View.OnClickListener {
	private final Activity screen;
	private final Map forum;

	FootmarkItemClickListener(Activity screen, Map forum) {
		this.screen = screen;
		this.forum = forum;
	}

	@Override
	public void onClick(View v) {
		// String.valueOf turns a missing key into "null": the name extra then reads "null", and a
		// missing fid makes parseInt throw NumberFormatException.
		screen.startActivity(new Intent(screen, ForumDetailActivity.class).putExtra("name", String.valueOf(forum.get("forumName")))
				.putExtra("fid", Integer.parseInt(String.valueOf(forum.get("fid")))));
	}
}
