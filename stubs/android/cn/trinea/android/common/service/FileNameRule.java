package cn.trinea.android.common.service;

/**
 * Stand-in for Trinea android-common's FileNameRule: the cache file name of an image URL.
 */
public interface FileNameRule {

	String getFileName(String imageUrl);
}
