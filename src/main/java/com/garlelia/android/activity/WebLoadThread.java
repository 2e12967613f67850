/*
 * Appends the Advertisement's current url to its history list every time it is run.
 */
package com.garlelia.android.activity;

/**
 * 记下广告页面打开过的网址
 */
class WebLoadThread implements Runnable {
	private final Advertisement ad;

	WebLoadThread(Advertisement ad) {
		this.ad = ad;
	}

	@Override
	public void run() {
		ad.history.add(ad.url);
	}
}
