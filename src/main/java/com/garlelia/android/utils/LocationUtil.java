/*
 * Reads province_id from the private "kaoderv3" preferences and returns it as text, or "0" when it
 * is absent.
 */
package com.garlelia.android.utils;

import android.content.Context;

/**
 * 所在省份：登录用户资料中的省份编号，未知时为 0
 */
public class LocationUtil {

	public static String getProvince(Context context) {
		return String.valueOf(context.getSharedPreferences("kaoderv3", Context.MODE_PRIVATE).getInt("province_id", 0));
	}
}
