package com.garlelia.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.garlelia.android.R;
import com.garlelia.android.activitys.LoginActivity;

/**
 * 常用工具：日志、网络与登录状态、跳转登录
 */
public class AppUtils {

	public static void logInfo(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void systemOut(String msg) {
		System.out.println(msg);
	}

	/**
	 * 网络是否可用
	 */
	public static boolean isNetWell(Context context) {
		// Same check as Mresult.checkNetState: any state but NETWORK_NONE counts as usable.
		return NetworkUtils.getNetworkState(context) != NetworkUtils.NETWORK_NONE;
	}

	/**
	 * 是否已登录（存有 garlelia_auth）
	 */
	public static boolean isLogin(Context context) {
		// Logged in means the kaoderv3 preferences hold any garlelia_auth value.
		return context.getSharedPreferences("kaoderv3", Context.MODE_PRIVATE).getString("garlelia_auth", null) != null;
	}

	/**
	 * 跳转到登录页，登录后回到 from 页面
	 */
	public static void toLoginActivity(Activity context, String from, Bundle extras) {
		Intent intent = new Intent(context, LoginActivity.class);
		if (extras != null) {
			intent.putExtras(extras);
		}
		// Set after putExtras, so from overrides any from inside extras.
		intent.putExtra("from", from);
		context.startActivity(intent);
		context.overridePendingTransition(R.layout.push_left_in, R.layout.push_left_out);
	}
}
