/*
 * Mirrors the WebView's page-load progress, from 0 to 100, onto the Advertisement screen's
 * progress bar each time it changes.
 */
package com.garlelia.android.activity;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 广告页面的加载进度
 */
class WebChromeClientImpl extends WebChromeClient {
	private final Advertisement ad;

	WebChromeClientImpl(Advertisement ad) {
		this.ad = ad;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		ad.progressBar.setProgress(newProgress);
	}
}
