package com.garlelia.android.activity;

/**
 * 取首页（实验版主页）
 */
class LoadForumsRunnable extends LoadForumsThread {

	LoadForumsRunnable(MyHomePageTest t) {
		super(t, t.handler, t.getSharedPreferences("kaoderv3", 0).getString("garlelia_auth", ""));
	}
}
