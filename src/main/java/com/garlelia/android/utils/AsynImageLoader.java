package com.garlelia.android.utils;

/**
 * 异步图片加载器：图片的下载与缓存由 ImageCacheUtil 完成，这里只被持有
 */
public class AsynImageLoader {
}
