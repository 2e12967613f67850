/*
 * Downloads an image from a URL and decodes it into a Drawable, logging any I/O failure and
 * returning null.
 */
package com.garlelia.android.utils;

import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * 网络图片
 */
public class ImageUtil {

	/**
	 * 下载图片，失败时返回 null
	 */
	public static Drawable loadImageFromUrl(String url) {
		try {
			InputStream in = new URL(url).openStream();
			try {
				// The stream is closed in finally whether decoding succeeds or not;
				// createFromStream itself returns null for data it cannot decode.
				return Drawable.createFromStream(in, "src");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			System.err.println("loadImageFromUrl " + url + ": " + e.getMessage());
			return null;
		}
	}
}
