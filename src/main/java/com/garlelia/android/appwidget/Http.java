/*
 * Static HTTP helper built on Commons HttpClient: GET puts the parameters in the query string, and
 * POST puts them in a UTF-8 form body. execute sends the request, accepts only status 200 and
 * returns the body decoded as UTF-8. Every failure reaches the caller as an APIException, and the
 * connection is released each time.
 */
package com.garlelia.android.appwidget;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.util.EncodingUtil;

/**
 * HTTP 请求：GET 与表单 POST（UTF-8），返回响应内容
 */
public class Http {
	private static final String CHARSET = "UTF-8";

	public static String get(String url, APIParameters params) throws APIException {
		return execute(new GetMethod(), url, params);
	}

	public static String post(String url, APIParameters params) throws APIException {
		PostMethod post = new PostMethod();
		// The form body is encoded as UTF-8, so non-ASCII values are sent correctly.
		post.getParams().setContentCharset(CHARSET);
		if (params != null) {
			post.addParameters(params.toArray());
		}
		// The parameters are already in the body, so no query is passed to execute.
		return execute(post, url, null);
	}

	private static String execute(HttpMethodBase method, String url, APIParameters query) throws APIException {
		try {
			// 地址中的中文、空格等按 UTF-8 转义
			method.setURI(new URI(url, false, CHARSET));
			// Parameters are appended to any query the URL already has; for example, "a?x=1" with
			// y=2 gives "x=1&y=2".
			if (query != null && query.toArray().length > 0) {
				method.setQueryString((method.getQueryString() == null ? "" : method.getQueryString() + "&") + EncodingUtil.formUrlEncode(query.toArray(), CHARSET));
			}
			// Each request uses a new HttpClient.
			int status = new HttpClient().executeMethod(method);
			// Any status other than 200, redirects included, becomes an APIException that carries
			// the status code.
			if (status != 200) {
				throw new APIException("HTTP " + status, status);
			}
			return new String(method.getResponseBody(), CHARSET);
		} catch (APIException e) {
			// An APIException is rethrown unchanged so its status stays intact; any other
			// exception is wrapped.
			throw e;
		} catch (Exception e) {
			throw new APIException(e);
		} finally {
			// The connection is released in finally, whether the request succeeds or fails.
			method.releaseConnection();
		}
	}
}
