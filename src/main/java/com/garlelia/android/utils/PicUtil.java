/*
 * Loads network images and rounds bitmap corners. getcontentPic downloads through ImageUtil and
 * blocks, and loadBitmap runs it on a new thread for each call, then passes the Bitmap to the
 * callback.
 */
package com.garlelia.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

/**
 * 图片工具：异步下载、圆角
 */
public class PicUtil {

	public interface ImageCallback {
		void loadImage(Bitmap bitmap);
	}

	/**
	 * 没有 SD 卡时直接从网络异步加载图片
	 */
	public static void loadBitmap(Context context, final String url, final ImageCallback callback) {
		// The handler is bound to the main looper, so loadImage runs on the UI thread even though
		// the download does not.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				final BitmapDrawable drawable = getcontentPic(url);
				// If the download fails or does not produce a bitmap, the callback is never
				// invoked.
				if (drawable != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.loadImage(drawable.getBitmap());
						}
					});
				}
			}
		}.start();
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
		return ImageCacheUtil.toRoundCorner(bitmap, pixels);
	}

	/**
	 * 下载网络图片，失败时返回 null
	 */
	public static BitmapDrawable getcontentPic(String url) {
		Drawable drawable = ImageUtil.loadImageFromUrl(url);
		// A null result, or a Drawable of any other type, yields null.
		return drawable instanceof BitmapDrawable ? (BitmapDrawable) drawable : null;
	}
}
