/*
 * Ordered list of request parameters that Http sends as a query string or as a form body.
 */
package com.garlelia.android.appwidget;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.NameValuePair;

/**
 * 请求参数（按加入的顺序发送）
 */
public class APIParameters {
	/**
	 * Insertion order is kept, and a repeated key is added again instead of replacing the earlier
	 * one.
	 */
	private List<NameValuePair> params = new ArrayList<NameValuePair>();

	public void add(String key, String value) {
		params.add(new NameValuePair(key, value));
	}

	public void add(String key, int value) {
		// An int is sent as its decimal string; for example, 5 becomes "5".
		add(key, String.valueOf(value));
	}

	public NameValuePair[] toArray() {
		return params.toArray(new NameValuePair[params.size()]);
	}
}
