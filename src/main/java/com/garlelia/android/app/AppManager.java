package com.garlelia.android.app;

import android.app.Activity;

import com.garlelia.android.appwidget.MyApplication;

/**
 * 页面栈：交给 MyApplication 的页面列表
 */
public class AppManager {
	private static final AppManager instance = new AppManager();

	public static AppManager getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		MyApplication.getInstance().addActivity(activity);
	}
}
