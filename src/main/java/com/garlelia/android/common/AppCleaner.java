/*
 * Requests a garbage collection when a screen is destroyed; the VM may treat System.gc as a hint
 * only.
 */
package com.garlelia.android.common;

/**
 * 页面销毁时的清理
 */
public class AppCleaner {

	/** 页面销毁后，提醒虚拟机回收它留下的图片与列表 */
	public static void clear() {
		System.gc();
	}
}
