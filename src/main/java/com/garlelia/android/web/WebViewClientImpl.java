/*
 * Keeps link navigation inside the same WebView and shows the given ProgressBar while a page
 * loads, hiding it when loading finishes.
 */
package com.garlelia.android.web;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * 在本页内打开链接，加载时显示进度条
 */
public class WebViewClientImpl extends WebViewClient {
	private final ProgressBar progressBar;

	public WebViewClientImpl(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Loading the URL here and returning true replaces the default handling, so the link opens
		// in this view.
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		progressBar.setVisibility(View.GONE);
	}
}
