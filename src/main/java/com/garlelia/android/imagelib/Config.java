/*
 * Process-wide static setting for the most images a picker may select, starting at 1.
 */
package com.garlelia.android.imagelib;

/**
 * 图片选择的设置
 */
public class Config {
	/** 最多可选几张 */
	private static int limit = 1;

	public static void setLimit(int limit) {
		Config.limit = limit;
	}

	static int getLimit() {
		return limit;
	}
}
