/*
 * An HtmlParser whose document handling returns the parsed jsoup Document's full HTML unchanged;
 * the constructor passes every argument to the superclass.
 */
package com.garlelia.android.utils;

import android.content.Context;
import android.webkit.WebView;

import org.jsoup.nodes.Document;

public class CnbetaHtmlParser extends HtmlParser{

	public CnbetaHtmlParser(WebView wv, String baseUrl, String html,
			Context context, int fid, int tid) {
		super(wv, baseUrl, html, context, fid, tid);
	}

	@Override
	protected String handleDocument(Document doc) {
		return doc.html();
	}
}
