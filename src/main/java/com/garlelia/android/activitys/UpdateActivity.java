/*
 * Downloads a new APK from the URL in the "newVersionUrl" extra and hands it to the system
 * installer. onCreate creates ProgressHandler on the main thread and starts DownloadThread, which
 * calls downloadFile. Each chunk written sends a what=1 message with the percent done, and
 * ProgressHandler applies it to the NumberProgressBar. When a file is returned, the thread posts
 * installApk through the same handler, which launches the installer and closes this screen.
 */
package com.garlelia.android.activitys;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.garlelia.android.R;
import com.garlelia.android.utils.FileUtil;
import com.garlelia.android.view.NumberProgressBar;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.lang.ref.WeakReference;
import java.net.URL;

public class UpdateActivity extends Activity {

	private Intent intent;
	Handler handler;
	NumberProgressBar progressBar;
	String downloadUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.updating_dialog);

		intent = getIntent();
		downloadUrl = intent.getStringExtra("newVersionUrl");

		// Created in onCreate, so it is bound to the main thread's looper; both progress updates
		// and installApk run there.
		handler = new ProgressHandler(this);

		progressBar = (NumberProgressBar) findViewById(R.id.npb_num_progress_bar);
		new DownloadThread(UpdateActivity.this).start();
	}


	/**
	 * Streams the URL to a file in the external storage root, named by FileUtil.getFileName, in
	 * 1024-byte chunks, and returns that file. When external storage is not mounted nothing is
	 * downloaded and null is returned. I/O errors propagate as IOException.
	 */
	public File downloadFile(String updateUrl, NumberProgressBar progressBar) throws IOException {

		File file = null;
		// 判断sdcard是否已挂载
		String storageState = Environment.getExternalStorageState();
		if (storageState.equals(Environment.MEDIA_MOUNTED)) {

			URL url = new URL(updateUrl);
			String fileName = FileUtil.getFileName(updateUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Connecting fails with an exception after 5000 ms.
			conn.setConnectTimeout(5000);
			InputStream inputStream = conn.getInputStream();
			file = new File(Environment.getExternalStorageDirectory(), fileName);
			FileOutputStream outputStream = new FileOutputStream(file);
			BufferedInputStream bis = new BufferedInputStream(inputStream);

			byte[] buffer = new byte[1024];
			int len = 0;
			int total = 0;
			int totalLength = conn.getContentLength();

			while ((len = bis.read(buffer)) != -1) {
				outputStream.write(buffer, 0, len);
				total += len;

				Message message = Message.obtain(handler);
				message.what = 1;
				// Multiplying by 100L keeps the arithmetic in long, since 30,000,000 bytes × 100
				// would pass the int limit. Example: 512,000 of 1,024,000 bytes gives 50.
				message.arg1 = (int) (total * 100L / totalLength);
				message.sendToTarget();
			}
			outputStream.close();
			bis.close();
			inputStream.close();
		}
 
		return file;
	}

	/**
	 * Opens the file with ACTION_VIEW and the APK MIME type, which the system routes to its
	 * package installer, then closes this screen.
	 */
	protected void installApk(File file) {
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType((Uri.fromFile(file)),
				"application/vnd.android.package-archive");
		startActivity(intent);
		overridePendingTransition(R.layout.push_left_in, R.layout.push_left_out);
		finish();
	}

	/**
	 * 下载进度显示到进度条上
	 */
	static class ProgressHandler extends Handler {
		/**
		 * The weak reference lets a destroyed activity be collected; messages that arrive after
		 * that are dropped by the null check.
		 */
		private final WeakReference<UpdateActivity> activity;

		ProgressHandler(UpdateActivity activity) {
			this.activity = new WeakReference<UpdateActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			UpdateActivity updateActivity = activity.get();
			if (msg.what == 1 && updateActivity != null) {
				updateActivity.progressBar.setProgress(msg.arg1);
			}
		}
	}

	/**
	 * 下载新版本并安装
	 */
	static class DownloadThread extends Thread {
		private final UpdateActivity activity;

		DownloadThread(UpdateActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// An IOException is printed and no install starts; a null file, from unmounted
			// storage, also skips the install.
			try {
				final File file = activity.downloadFile(activity.downloadUrl, activity.progressBar);
				if (file != null) {
					// Posting to handler makes installApk run on the main thread rather than on
					// the download thread.
					activity.handler.post(new Runnable() {
						@Override
						public void run() {
							activity.installApk(file);
						}
					});
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
