/*
 * Singleton that hands activity registration and whole-app exit to MyApplication, keeping no state
 * of its own.
 */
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

	/** 关闭所有页面，退出程序 */
	public void finishAllActivities() {
		MyApplication.getInstance().exit();
	}
}
