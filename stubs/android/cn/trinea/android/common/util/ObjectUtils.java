package cn.trinea.android.common.util;

/**
 * Stand-in for Trinea android-common's ObjectUtils.
 */
public class ObjectUtils {

	public static boolean isEquals(Object actual, Object expected) {
		return actual == expected || (actual != null && actual.equals(expected));
	}
}
