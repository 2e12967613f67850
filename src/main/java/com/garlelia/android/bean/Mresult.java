/*
 * Carries a server reply's error code and message, with helpers to test for success, check
 * connectivity and print to standard error.
 */
package com.garlelia.android.bean;

import android.content.Context;

import com.garlelia.android.utils.NetworkUtils;

/**
 * 服务器返回结果：错误码(0为成功) + 错误信息，并检查网络状态
 */
public class Mresult {
	private int errno;
	private String errstr;

	public void setError(int errno, String errstr) {
		this.errno = errno;
		this.errstr = errstr;
	}

	/**
	 * Success means errno is 0; an int field starts at 0, so a new Mresult reads as success until
	 * setError or setErrno stores another code.
	 */
	public boolean isRight() {
		return errno == 0;
	}

	public int getErrno() {
		return errno;
	}

	public void setErrno(int errno) {
		this.errno = errno;
	}

	public String getErrstr() {
		return errstr;
	}

	public void setErrstr(String errstr) {
		this.errstr = errstr;
	}

	/**
	 * 检查网络是否可用
	 */
	public boolean checkNetState(Context context) {
		// Any network state other than NetworkUtils.NETWORK_NONE counts as connected.
		return NetworkUtils.getNetworkState(context) != NetworkUtils.NETWORK_NONE;
	}

	/**
	 * 打印错误日志
	 */
	public void printError(String errorMsg) {
		System.err.println(errorMsg);
	}
}
