/*
 * Runs the search for any editor action and returns true, marking the action as consumed.
 */
package com.garlelia.android.activity;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * 键盘上的搜索键
 */
class TrackbackEditorActionListener implements TextView.OnEditorActionListener {
	private final TrackbackPost k;

	TrackbackEditorActionListener(TrackbackPost k) {
		this.k = k;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		k.search();
		return true;
	}
}
