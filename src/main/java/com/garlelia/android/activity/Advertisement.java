/*
 * Shows a web page named by the launching intent's "url" extra in a WebView with JavaScript and
 * zoom enabled. onCreate sets the layout and title bar. initWebView then configures the view,
 * attaches a client that receives the progress bar and a chrome client that receives this
 * activity, and calls loadUrl. loadUrl adds a scheme when none is given and starts a WebLoadThread
 * on a new thread. The back key walks back through the WebView's history before it falls back to
 * the base class.
 */
package com.garlelia.android.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.garlelia.android.R;
import com.garlelia.android.activitys.BaseActivity;
import com.garlelia.android.web.WebViewClientImpl;

import java.util.ArrayList;

/**
 * 广告页面
 * 
 */
@SuppressLint("SetJavaScriptEnabled")
public class Advertisement extends BaseActivity {
	private WebView webView;
	ProgressBar progressBar;
	ArrayList history = new ArrayList();
	String url = null;
	private android.content.Intent intent;
	private String requestUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advertisement);
		initTitleBar();

		intent = getIntent();
		initWebView();

	}

	private void initWebView() {
		// Null when the extra is absent; loadUrl checks for null and empty before it loads
		// anything.
		requestUrl = intent.getStringExtra("url");

		webView = (WebView) findViewById(R.id.webView);
		progressBar = (ProgressBar) findViewById(R.id.mProgress);
		// 支持JavaScript
		webView.getSettings().setJavaScriptEnabled(true);

		// 支持缩放
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.loadData("", "text/html", null);
		webView.loadUrl("javascript:alert(injectedObject.toString())");
		webView.setWebViewClient(new WebViewClientImpl(progressBar));
		webView.setWebChromeClient(new WebChromeClientImpl(this));
		loadUrl();

	}

	private void loadUrl() {
		url = requestUrl;
		if (url != null && !"".equals(url)) {
			if (url.startsWith("http://") == false && url.startsWith("https://") == false) {
				url = "http://" + url;
				webView.loadUrl(url);
			} else {
				webView.loadUrl(url);
			}
			// The worker thread starts only after a load was requested, which happens only for a
			// non-empty URL.
			new Thread(new WebLoadThread(this)).start();
		} else {
			Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// 判断WebView是否能回退页面
			if (webView.canGoBack()) {
				webView.goBack();
				result = true;
			} else {
				result = super.onKeyDown(keyCode, event);
			}
			break;
		default:
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

}
