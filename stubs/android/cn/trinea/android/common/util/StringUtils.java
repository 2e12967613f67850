package cn.trinea.android.common.util;

/**
 * Stand-in for Trinea android-common's StringUtils.
 */
public class StringUtils {

	public static boolean isEmpty(CharSequence str) {
		return str == null || str.length() == 0;
	}
}
