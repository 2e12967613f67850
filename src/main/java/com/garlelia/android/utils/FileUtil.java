/*
 * File helpers: downloading a URL to external storage with progress, emptying folders, reading and
 * writing whole files, turning a picked image Uri into a path, and decoding images scaled down to
 * the width from MyApplication.getWith.
 */
package com.garlelia.android.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.garlelia.android.appwidget.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件读写、下载
 */
public class FileUtil {

	public static boolean isExternalStorageWritable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 下载文件（新版本安装包）到 SD 卡，进度显示在 pd 上
	 */
	public static File getFileFromServer(String url, ProgressDialog pd) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Five-second connect limit; no read timeout is set.
		conn.setConnectTimeout(5000);
		// The progress maximum is the reported content length, and progress is the running byte
		// total.
		pd.setMax(conn.getContentLength());
		// Saved in the external storage root under the URL's last path segment, overwriting any
		// file of that name.
		File file = new File(Environment.getExternalStorageDirectory(), getFileName(url));
		OutputStream out = new FileOutputStream(file);
		InputStream in = conn.getInputStream();
		try {
			byte[] buffer = new byte[1024];
			int total = 0;
			for (int len; (len = in.read(buffer)) != -1;) {
				out.write(buffer, 0, len);
				total += len;
				pd.setProgress(total);
			}
		} finally {
			out.close();
			in.close();
		}
		return file;
	}

	/**
	 * 删除目录中的全部文件
	 */
	public static void emptyDir(File dir) {
		File[] files = dir.listFiles();
		// listFiles gives null when dir is not a readable directory, and nothing happens then.
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// Subfolders are emptied first because File.delete fails on a non-empty directory;
				// dir itself is kept.
				emptyDir(file);
			}
			file.delete();
		}
	}

	public static byte[] readFileImage(String path) throws IOException {
		InputStream in = new FileInputStream(path);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int len; (len = in.read(buffer)) != -1;) {
				out.write(buffer, 0, len);
			}
			// The whole file is held in memory at once.
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/**
	 * 选图返回的 Uri 所指的文件路径
	 */
	public static String getPath(Context context, Uri uri) {
		// file Uris carry the path directly; others are looked up in the MediaStore DATA column,
		// giving null when no row comes back.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			path = cursor.getString(0);
		}
		if (cursor != null) {
			cursor.close();
		}
		return path;
	}

	/**
	 * 网址中的文件名（最后一个 / 之后）
	 */
	public static String getFileName(String url) {
		// With no slash lastIndexOf is -1, so the whole string returns; a/b/app.apk gives app.apk.
		return url.substring(url.lastIndexOf('/') + 1);
	}

	/**
	 * 读取图片，宽度大于屏幕时按比例缩小
	 */
	public static Bitmap getimage(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass fills outWidth without decoding any pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inJustDecodeBounds = false;
		int width = MyApplication.getWith();
		options.inSampleSize = 1;
		// Doubles inSampleSize until the scaled width fits: 3000 px against 720 goes 1500, 750,
		// 375, ending at 8. A width of 0 or less skips scaling.
		while (width > 0 && options.outWidth / options.inSampleSize > width) {
			options.inSampleSize *= 2;
		}
		return BitmapFactory.decodeFile(path, options);
	}

	public static Bitmap getBitmapFromPath2(String path) {
		return BitmapFactory.decodeFile(path);
	}

	public static void writeTextFile(File file, String text) throws IOException {
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(text.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	public static String readTextFile(File file) throws IOException {
		return new String(readFileImage(file.getPath()), "UTF-8");
	}

	public static boolean deleteFile(File file) {
		return file.delete();
	}
}
