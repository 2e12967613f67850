/*
 * Scales a size to the screen width against a 320 baseline, so 10 at width 640 gives 20; density
 * is only logged.
 */
package com.garlelia.android.utils;

import com.garlelia.android.appwidget.MyApplication;

public class DimenUtil {
	public static int Dp2Px(int dp){		
		System.out.println("屏幕density为"+MyApplication.getDensity());
		System.out.println("屏幕宽度为"+MyApplication.getWith());
		System.out.println("hanshulijisuan"+54*MyApplication.getWith()/320);
		return (dp*MyApplication.getWith()/320);
	}
}
