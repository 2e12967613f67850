/*
 * Opens the post the topic quotes in PostDetailActivity, using the forum id and the topic JSON's
 * tid. optInt gives 0 when tid is missing or not a number.
 */
package com.garlelia.android.activity;

import android.content.Intent;
import android.view.View;

import com.garlelia.android.activitys.PostDetailActivity;

import org.json.JSONObject;

/**
 * 话题引用的投稿
 */
class TopicSourceClickListener implements View.OnClickListener {
	private final TopicDetail t;
	private final JSONObject topic;

	TopicSourceClickListener(TopicDetail t, JSONObject topic) {
		this.t = t;
		this.topic = topic;
	}

	@Override
	public void onClick(View v) {
		t.startActivity(new Intent(t, PostDetailActivity.class).putExtra("fid", t.forumId).putExtra("tid", topic.optInt("tid")));
	}
}
