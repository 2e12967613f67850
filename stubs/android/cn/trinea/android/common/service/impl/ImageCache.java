package cn.trinea.android.common.service.impl;

/**
 * Stand-in for Trinea android-common's in-memory ImageCache: the app keeps one (MyApplication.IMAGE_CACHE_AUTO)
 * but calls nothing on it.
 */
public class ImageCache {
}
