/*
 * Picks which left-column loader to run and runs it on the current thread rather than starting a
 * new one.
 */
package com.garlelia.android.activity;

/**
 * 左栏按当前的一级重新加载；按了返回时回到根分类
 */
class CategoryLoadThread implements Runnable {
	private final ForumCategory f;

	CategoryLoadThread(ForumCategory f) {
		this.f = f;
	}

	@Override
	public void run() {
		// A back press or loadMode 0 clears the back flag and reloads the category list; otherwise
		// the forum list reloads.
		if (f.backPressed || f.loadMode == 0) {
			f.backPressed = false;
			new CategoryListThread(f).run();
		} else {
			new CategoryForumThread(f).run();
		}
	}
}
