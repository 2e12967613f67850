/*
 * Converts dp to pixels and clears a named SharedPreferences file.
 */
package com.garlelia.android.util;

import android.content.Context;

/**
 * dp 与像素的换算
 */
public class DensityUtil {

	/** 清掉某个页面存下的数据（以页面名存的偏好） */
	public static void clearCache(Context context, String name, int mode) {
		// Wipes every key in that file; a negative mode is replaced by 0, and commit writes
		// synchronously.
		context.getSharedPreferences(name, mode < 0 ? 0 : mode).edit().clear().commit();
	}

	public static int dipToPx(Context context, float dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
		// + 0.5 = 5 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
