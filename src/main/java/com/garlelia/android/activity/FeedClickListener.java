/*
 * Opens the tapped feed article in the post detail screen with a slide-in transition.
 */
package com.garlelia.android.activity;

import android.content.Intent;
import android.view.View;

import com.garlelia.android.R;
import com.garlelia.android.activitys.PostDetailActivity;

import java.util.Map;

/**
 * 打开动态里的文章
 */
class FeedClickListener implements View.OnClickListener {
	private final NewFeedsList n;
	private final Map item;

	FeedClickListener(NewFeedsList n, Map item) {
		this.n = n;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(n, PostDetailActivity.class);
		intent.putExtra("fid", n.fid);
		// tid is parsed from the item's text, so a non-numeric value throws NumberFormatException;
		// fid comes from the list activity.
		intent.putExtra("tid", Integer.parseInt(item.get("tid").toString()));
		n.startActivity(intent);
		n.overridePendingTransition(R.layout.push_left_in, R.layout.push_left_out);
	}
}
