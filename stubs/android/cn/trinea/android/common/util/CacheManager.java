package cn.trinea.android.common.util;

import cn.trinea.android.common.service.impl.ImageCache;
import cn.trinea.android.common.service.impl.ImageSDCardCache;

/**
 * Stand-in for Trinea android-common's CacheManager: one shared cache of each kind.
 */
public class CacheManager {
	private static final ImageSDCardCache IMAGE_SD_CARD_CACHE = new ImageSDCardCache();
	private static final ImageCache IMAGE_CACHE = new ImageCache();

	public static ImageSDCardCache getImageSDCardCache() {
		return IMAGE_SD_CARD_CACHE;
	}

	public static ImageCache getImageCache() {
		return IMAGE_CACHE;
	}
}
