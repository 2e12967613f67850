/*
 * Wraps android.util.Log: debug writes at debug level, log at info level, both under the caller's
 * tag.
 */
package com.garlelia.android.util;

import android.util.Log;

/**
 * 调试日志
 */
public class Logger {

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void log(String tag, String msg) {
		Log.i(tag, msg);
	}
}
