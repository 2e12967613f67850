package com.garlelia.android.net;

import android.content.Context;

import com.garlelia.android.utils.NetworkUtils;

/**
 * 网络状态检查
 */
public class NetworkUtil {

	public boolean isNetworkAvailable(Context context) {
		return NetworkUtils.getNetworkState(context) != NetworkUtils.NETWORK_NONE;
	}
}
