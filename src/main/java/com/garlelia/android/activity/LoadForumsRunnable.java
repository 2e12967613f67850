/*
 * Runs the home-page loader for the test home page, using its handler and its stored auth value as
 * the cache key.
 */
package com.garlelia.android.activity;

import android.content.Context;

/**
 * 取首页（实验版主页）
 */
class LoadForumsRunnable extends LoadForumsThread {

	LoadForumsRunnable(MyHomePageTest t) {
		super(t, t.handler, t.getSharedPreferences("kaoderv3", Context.MODE_PRIVATE).getString("garlelia_auth", ""));
	}
}
