package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent): the service is not rebuilt,
 * these calls only let the app's code run and report nothing.
 */
public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/**
	 * Ignored here, while in Umeng it sets how long the app may stay paused before a new session
	 * begins.
	 */
	public static void setSessionContinueMillis(long millis) {
	}

	public static void updateOnlineConfig(Context context) {
	}
}
