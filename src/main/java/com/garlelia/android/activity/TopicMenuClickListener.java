/*
 * Asks TopicDetail to prepare moderateDialog, then shows it.
 */
package com.garlelia.android.activity;

import android.view.View;

/**
 * 右上角菜单
 */
class TopicMenuClickListener implements View.OnClickListener {
	private final TopicDetail t;

	TopicMenuClickListener(TopicDetail t) {
		this.t = t;
	}

	@Override
	public void onClick(View v) {
		t.showModerateDialog();
		t.moderateDialog.show();
	}
}
