/*
 * Opens SearchActivity with a left-slide transition. It accepts either MyHomePage or
 * MyHomePageTest and keeps it as a plain Activity, so both screens share one handler.
 */
package com.garlelia.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.garlelia.android.R;
import com.garlelia.android.activitys.SearchActivity;

/**
 * 搜索
 */
class SearchClickListener implements View.OnClickListener {
	private final Activity screen;

	SearchClickListener(MyHomePage h) {
		this.screen = h;
	}

	SearchClickListener(MyHomePageTest t) {
		this.screen = t;
	}

	@Override
	public void onClick(View v) {
		screen.startActivity(new Intent(screen, SearchActivity.class));
		screen.overridePendingTransition(R.layout.push_left_in, R.layout.push_left_out);
	}
}
