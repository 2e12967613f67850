/*
 * Opens HisPersonalCenterActivity for the topic's starter, passing the topic JSON's uid as a
 * string extra.
 */
package com.garlelia.android.activity;

import android.content.Intent;
import android.view.View;

import com.garlelia.android.activitys.HisPersonalCenterActivity;

import org.json.JSONObject;

/**
 * 发起人的个人中心
 */
class TopicUserClickListener implements View.OnClickListener {
	private final TopicDetail t;
	private final JSONObject topic;

	TopicUserClickListener(TopicDetail t, JSONObject topic) {
		this.t = t;
		this.topic = topic;
	}

	@Override
	public void onClick(View v) {
		t.startActivity(new Intent(t, HisPersonalCenterActivity.class).putExtra("uid", topic.optString("uid")));
	}
}
