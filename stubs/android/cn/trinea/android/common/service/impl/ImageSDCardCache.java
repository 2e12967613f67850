/*
 * Looks an image up as a file in the cache folder, named by the file name rule (by default the
 * hexadecimal hash code of the URL). On a miss it downloads on a new thread into a ".part" file,
 * renames it into place, and posts the later callbacks to the main looper; get returns true only
 * on a cache hit.
 */
package cn.trinea.android.common.service.impl;

import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import cn.trinea.android.common.entity.FailedReason;
import cn.trinea.android.common.service.FileNameRule;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URL;

/**
 * Small working replacement for Trinea android-common's ImageSDCardCache: fetches an image,
 * keeps it as a file in the cache folder, and hands the file to the listener (or, with no
 * listener, puts it in the ImageView).
 */
public class ImageSDCardCache {

	public interface OnImageSDCallbackListener extends Serializable {
		void onPreGet(String imageUrl, View view);

		void onGetSuccess(String imageUrl, String imagePath, View view, boolean isInCache);

		void onGetNotInCache(String imageUrl, View view);

		void onGetFailed(String imageUrl, String imagePath, View view, FailedReason failedReason);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnImageSDCallbackListener listener;
	private String cacheFolder = Environment.getExternalStorageDirectory().getPath() + File.separator + "ImageSDCardCache";
	private FileNameRule fileNameRule = new FileNameRule() {
		@Override
		public String getFileName(String imageUrl) {
			return Integer.toHexString(imageUrl.hashCode());
		}
	};

	public void setOnImageSDCallbackListener(OnImageSDCallbackListener listener) {
		this.listener = listener;
	}

	public void setCacheFolder(String cacheFolder) {
		this.cacheFolder = cacheFolder;
	}

	public void setFileNameRule(FileNameRule fileNameRule) {
		this.fileNameRule = fileNameRule;
	}

	public boolean get(final String imageUrl, final View view) {
		if (imageUrl == null) {
			return false;
		}
		final File file = new File(cacheFolder, fileNameRule.getFileName(imageUrl));
		if (listener != null) {
			listener.onPreGet(imageUrl, view);
		}
		if (file.isFile()) {
			success(imageUrl, file, view, true);
			return true;
		}
		if (listener != null) {
			listener.onGetNotInCache(imageUrl, view);
		}
		new Thread() {
			@Override
			public void run() {
				try {
					file.getParentFile().mkdirs();
					File part = new File(file.getPath() + ".part");
					InputStream in = new URL(imageUrl).openStream();
					OutputStream out = new FileOutputStream(part);
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
					}
					out.close();
					in.close();
					part.renameTo(file);
					handler.post(new Runnable() {
						@Override
						public void run() {
							success(imageUrl, file, view, false);
						}
					});
				} catch (final Exception e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onGetFailed(imageUrl, file.getPath(), view, new FailedReason(e));
							}
						}
					});
				}
			}
		}.start();
		return false;
	}

	private void success(String imageUrl, File file, View view, boolean isInCache) {
		if (listener != null) {
			listener.onGetSuccess(imageUrl, file.getPath(), view, isInCache);
		} else if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
		}
	}
}
