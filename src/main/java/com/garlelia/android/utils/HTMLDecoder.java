/*
 * Turns numeric character references such as "&#36;" back into the characters they encode and
 * leaves all other text unchanged.
 */
package com.garlelia.android.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 还原 Html.toHtml 转义的字符（中文等 &#NNNNN;）
 */
public class HTMLDecoder {
	private static final Pattern ENTITY = Pattern.compile("&#(\\d+);");

	public static String decode(String html) {
		Matcher m = ENTITY.matcher(html);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			// quoteReplacement keeps a decoded "$" or "\" from being read as a group reference; a
			// number too large for int, or not a valid code point, throws.
			m.appendReplacement(sb, Matcher.quoteReplacement(new String(Character.toChars(Integer.parseInt(m.group(1))))));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
