/*
 * Waits 500 ms on a background thread, then shows the guide animation layout.
 */
package com.garlelia.android.activity;

import android.view.View;

/**
 * 新手引导：稍等片刻再显示引导的动画
 */
class ShowGuideThread implements Runnable {
	private final MyHomePage h;

	ShowGuideThread(MyHomePage h) {
		this.h = h;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			// If interrupted during the wait, the guide is not shown.
			return;
		}
		// Views may only be changed on the UI thread, hence runOnUiThread.
		h.runOnUiThread(new Runnable() {
			public void run() {
				h.animationLayout.setVisibility(View.VISIBLE);
			}
		});
	}
}
