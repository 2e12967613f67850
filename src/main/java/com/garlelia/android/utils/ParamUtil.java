/*
 * Helpers for request parameters: an MD5 digest as lowercase hex, and a check that every given
 * string has content.
 */
package com.garlelia.android.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 参数处理：MD5、参数校验
 */
public class ParamUtil {

	/**
	 * MD5 摘要，小写十六进制
	 */
	public static String getMD5Str(byte[] bytes) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
				// Masking with 0xff makes the byte unsigned, so -1 prints as "ff" and 5 as "05",
				// which gives 32 characters in all.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 参数都不为空时返回 true
	 */
	public static boolean validateParams(String... values) {
		for (String value : values) {
			// A string of only whitespace counts as empty; with no arguments the loop never runs
			// and the method returns true.
			if (value == null || value.trim().length() == 0) {
				return false;
			}
		}
		return true;
	}
}
