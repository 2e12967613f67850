/*
 * Checks connectivity and reports API errors, logging under the tag NetworkUtil.
 */
package com.garlelia.android.net;

import android.content.Context;
import android.util.Log;

import com.garlelia.android.appwidget.MyApplication;
import com.garlelia.android.utils.NetworkUtils;
import com.garlelia.android.view.MyToast;

/**
 * 网络状态检查
 */
public class NetworkUtil {

	public boolean isNetworkAvailable(Context context) {
		return NetworkUtils.getNetworkState(context) != NetworkUtils.NETWORK_NONE;
	}

	/** 接口返回的错误告诉用户 */
	public void handleError(int errno, String errstr) {
		logError(errno + ":" + errstr);
		// Uses the application instance as context, so no Activity is needed; the log line reads
		// errno, a colon, then errstr.
		MyToast.makeText(MyApplication.getInstance(), errstr, 0, 0).show();
	}

	public void log(String msg) {
		Log.i("NetworkUtil", msg);
	}

	public void logError(String msg) {
		Log.e("NetworkUtil", msg);
	}
}
