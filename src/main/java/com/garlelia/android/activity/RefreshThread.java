/*
 * Whichever thread runs it, loadPage is posted to the UI thread of CommentsList.
 */
package com.garlelia.android.activity;

/**
 * 加载更多点评（在主线程里取下一页）
 */
class RefreshThread implements Runnable {
	private final CommentsList c;

	RefreshThread(CommentsList c) {
		this.c = c;
	}

	@Override
	public void run() {
		c.runOnUiThread(new Runnable() {
			public void run() {
				c.loadPage();
			}
		});
	}
}
