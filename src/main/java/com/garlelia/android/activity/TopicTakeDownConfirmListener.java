/*
 * Closes the take-down dialog on any button, but runs the take-down only for the positive button
 * (android.R.id.button1).
 */
package com.garlelia.android.activity;

import android.view.View;

/**
 * 是否下架：确定才下架
 */
class TopicTakeDownConfirmListener implements View.OnClickListener {
	private final TopicDetail t;
	private final TopicTakeDownListener listener;

	TopicTakeDownConfirmListener(TopicDetail t, TopicTakeDownListener listener) {
		this.t = t;
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		t.takeDownDialog.dismiss();
		if (v.getId() == android.R.id.button1) {
			listener.takeDown();
		}
	}
}
