/*
 * Opens the ad's link in the Advertisement screen. linkurl is read from topicData, which
 * TopicDetailHandler fills when the topic arrives.
 */
package com.garlelia.android.activity;

import android.content.Intent;
import android.view.View;

/**
 * 广告：在广告页面打开它的链接
 */
class TopicAdClickListener implements View.OnClickListener {
	private final TopicDetail t;

	TopicAdClickListener(TopicDetail t) {
		this.t = t;
	}

	@Override
	public void onClick(View v) {
		t.startActivity(new Intent(t, Advertisement.class).putExtra("url", String.valueOf(t.topicData.get("linkurl"))));
	}
}
