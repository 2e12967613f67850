/*
 * Thin front over ImageCacheUtil.setImageView for putting the image at a URL into an ImageView.
 */
package com.garlelia.android.util;

import android.content.Context;
import android.widget.ImageView;

import com.garlelia.android.utils.ImageCacheUtil;

/**
 * 图片加载：交给 ImageCacheUtil（先读本地缓存，再从网络取）
 */
public class ImageLoader {

	public static void loadImage(String url, ImageView imageView) {
		// Without an explicit context, the view's own context is used.
		loadImage(url, imageView, imageView.getContext());
	}

	public static void loadImage(String url, ImageView imageView, Context context) {
		ImageCacheUtil.setImageView(url, imageView, context);
	}
}
