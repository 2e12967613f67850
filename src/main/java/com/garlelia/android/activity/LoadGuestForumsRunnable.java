/*
 * The same guest fetch, posting to the experimental home page's handler.
 */
package com.garlelia.android.activity;

/**
 * 没登录时取推荐的精选社（实验版主页）
 */
class LoadGuestForumsRunnable extends LoadFootmarksThread {

	LoadGuestForumsRunnable(MyHomePageTest t) {
		super(t, t.handler);
	}
}
