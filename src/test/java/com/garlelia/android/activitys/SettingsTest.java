/*
 * Covers the settings, feedback and update screens against the test server: the settings links and
 * the version check, text feedback with a contact, screenshot feedback through the in-app picture
 * picker, and downloading a newer APK from the splash dialog and from UpdateActivity. Pictures
 * answers media queries with files the test writes. server.data.setVersion makes the server report
 * a newer release. Network failures are forced with serverDown before a retry succeeds.
 */
package com.garlelia.android.activitys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;

import com.garlelia.android.AppTest;
import com.garlelia.android.R;
import com.garlelia.android.imagelib.PicSelectActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTest extends AppTest {

	/** The phone's pictures, as MediaStore lists them. */
	public static class Pictures extends android.content.ContentProvider {
		/**
		 * Shared static list; each query returns every path added so far, one row per path.
		 */
		static final java.util.List<String> paths = new java.util.ArrayList<String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor uses the caller's projection but fills one value per row, so the
			// projection must have exactly one column; MatrixCursor.addRow throws for any other
			// width.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (String path : paths) {
				cursor.addRow(new Object[] { path });
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			// No MIME type is reported for any uri.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static String started(Activity screen) {
		return shadowOf(screen).getNextStartedActivity().getComponent().getShortClassName();
	}

	@Test
	public void theSettingsOpenFeedbackAndTheVersionCheck() throws Exception {
		UserHomeSettingActivity settings = start(UserHomeSettingActivity.class);
		click(settings, "意见反馈");
		assertEquals(".activitys.FeedbackActivity", started(settings));
		click(settings, "截图反馈");
		assertEquals(".activitys.FeedbackTemporarilyActivity", started(settings));
		click(settings, "检查更新");
		// While the server's version is not newer, 检查更新 only shows a toast.
		waitFor(() -> toast().equals("已经是最新版本了"));
		// Raising the server version makes the same click open UpdateActivity, with the download
		// URL for 4.1.0 as an extra.
		server.data.setVersion("4.1.0", 1);
		click(settings, "检查更新");
		Intent update = nextIntent(settings, UpdateActivity.class);
		assertTrue(update.getStringExtra("newVersionUrl").endsWith("/download/garlelia-4.1.0.apk"));
	}

	@Test
	public void sendFeedbackWithAContact() throws Exception {
		FeedbackActivity feedback = start(FeedbackActivity.class);
		type(feedback, R.id.et_feedback_contact, "qq:12345");
		// Committing with a contact but no content sends nothing; settle lets any pending work
		// finish before the check that there are zero feedbacks.
		click(feedback, R.id.bt_feedback_commit);
		settle();
		assertEquals(0, server.data.feedbacks.size());
		type(feedback, R.id.et_feedback_content, "希望增加夜间模式");
		click(feedback, R.id.bt_feedback_commit);
		waitFor(feedback::isFinishing);
		assertEquals("希望增加夜间模式", server.data.feedbacks.get(0).get("content"));
		assertEquals("qq:12345", server.data.feedbacks.get(0).get("contact"));
	}

	@Test
	public void sendFeedbackWithScreenshots() throws Exception {
		// Four 80x60 PNGs are offered, so picking all four runs into the limit of three pictures.
		for (int i = 0; i < 4; i++) {
			File picture = File.createTempFile("shot", ".png");
			try (FileOutputStream out = new FileOutputStream(picture)) {
				Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			Pictures.paths.add(picture.getPath());
		}
		// Registered under the authority media, so the picker's media query reaches Pictures.
		Robolectric.setupContentProvider(Pictures.class, "media");
		FeedbackTemporarilyActivity feedback = start(FeedbackTemporarilyActivity.class);
		click(feedback, "添加截图");
		Intent pick = shadowOf(feedback).getNextStartedActivityForResult().intent;
		// The picker is started straight from the requested intent, and its result is handed back
		// to the feedback screen by hand.
		PicSelectActivity picker = start(PicSelectActivity.class, pick);
		ListView pictures = (ListView) picker.findViewById(R.id.lv_pic_select);
		texts(picker);
		for (int i = 0; i < 4; i++) {
			pictures.performItemClick(pictures.getChildAt(i), i, i);
		}
		// The fourth click is refused with a toast, which leaves three items checked.
		assertEquals("最多选择3张图片", toast());
		assertEquals(3, pictures.getCheckedItemCount());
		click(picker, "完成");
		shadowOf(feedback).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		type(feedback, R.id.tv_feedback_content, "截图里的问题");
		serverDown();
		click(feedback, R.id.bt_feedback_submit);
		// A failed submit toasts 网络不给力 and closes the progress dialog before the retry.
		waitFor(() -> toast().equals("网络不给力") && !ShadowDialog.getLatestDialog().isShowing());
		serverUp();
		click(feedback, R.id.bt_feedback_submit);
		waitFor(() -> server.data.feedbacks.size() == 1);
		// pics holds the uploaded names joined by |, which has to be escaped in the regex given to
		// split.
		assertEquals(3, server.data.feedbacks.get(0).get("pics").split("\\|").length);
		// Three uploads in total after both attempts: only the chosen pictures were sent.
		assertEquals(3, server.data.uploads.size());
	}

	@Test
	public void downloadTheUpdateFromTheSplashAndFromTheSettings() throws Exception {
		withSdCard();
		// The external storage directory is created so the downloaded APK has a place to be
		// written.
		Environment.getExternalStorageDirectory().mkdirs();
		server.data.setVersion("4.1.0", 1);
		SplashActivity splash = start(SplashActivity.class);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_update_download).performClick();
		Intent install = nextIntent(splash, Intent.ACTION_VIEW);
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file the install intent points at must match the server's APK byte for byte.
		assertArrayEquals(server.data.apk(), Files.readAllBytes(new File(install.getData().getPath()).toPath()));

		// The first file is deleted, so the second comparison can only pass on a new download.
		new File(install.getData().getPath()).delete();
		UpdateActivity update = start(UpdateActivity.class, new Intent().putExtra("newVersionUrl",
				server.apiUrl().replace("mobile4.0.1/?", "download/garlelia-4.1.0.apk")));
		Intent again = nextIntent(update, Intent.ACTION_VIEW);
		assertArrayEquals(server.data.apk(), Files.readAllBytes(new File(again.getData().getPath()).toPath()));
	}
}
