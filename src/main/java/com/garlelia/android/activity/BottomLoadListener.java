/*
 * Footer button that asks the owning CommentsList to fetch the next page of comments.
 */
package com.garlelia.android.activity;

import android.view.View;

/**
 * 列表底部：下一页点评
 */
class BottomLoadListener implements View.OnClickListener {
	private final CommentsList c;

	BottomLoadListener(CommentsList c) {
		this.c = c;
	}

	@Override
	public void onClick(View v) {
		c.loadPage();
	}
}
