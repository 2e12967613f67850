/*
 * Checked exception for API failures that may carry a numeric status code next to its message and
 * cause. The code stays at its default of -1 unless a constructor with a status code parameter, or
 * setStatusCode, supplies one.
 */
package com.garlelia.android.appwidget;

/**
 * Exception for API errors, optionally carrying a status code.
 */
public class APIException extends Exception {

	private static final long serialVersionUID = 475022994858770424L;
	private int statusCode = -1;

	public APIException() {
		super();
	}

	public APIException(String msg) {
		super(msg);
	}

	public APIException(String msg, int statuscode) {
		super(msg);
		this.statusCode = statuscode;
	}

	public APIException(String msg, Throwable throwble) {
		super(msg, throwble);
	}

	public APIException(Throwable throwable) {
		super(throwable);
	}

	public APIException(Exception cause) {
		super(cause);
	}

	public APIException(String msg, Exception cause) {
		super(msg, cause);
	}

	/**
	 * Records only the status code, so getMessage and getCause both return null.
	 */
	public APIException(int statuscode) {
		this.statusCode = statuscode;
	}

	public APIException(String msg, Exception cause, int statusCode) {
		super(msg, cause);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return this.statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
}
