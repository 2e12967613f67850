package com.garlelia.android.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.EditText;

import com.garlelia.android.AppTest;
import com.garlelia.android.R;
import com.garlelia.android.activitys.ThreadTest;
import com.garlelia.android.service.FxService;
import com.garlelia.server.ForumData;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class PostingTest extends AppTest {

	/** The phone's gallery: one picture, its path in column 1 as MediaStore has it. */
	public static class Gallery extends ContentProvider {
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "_data" });
			cursor.addRow(new Object[] { 1, path });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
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

	private static Callable<Boolean> shows(final Activity screen, final String text) {
		return () -> String.join("\n", texts(screen)).contains(text);
	}

	private int fid;

	/** A member of 书虫 opens its 发帖 button. */
	private ThreadActivity write() throws Exception {
		String token = loggedIn("写手").getString("garlelia_auth");
		fid = server.data.forumNamed("书虫").fid;
		call("thread&subscribe", "fid", "" + fid, "cookie", token);
		return start(ThreadActivity.class, new Intent().putExtra("fid", Integer.toString(fid)));
	}

	@Test
	public void writeWithStylesAndAPictureThenSaveToDrafts() throws Exception {
		ThreadActivity thread = write();
		type(thread, R.id.et_drafts_title, "读书笔记");
		EditText content = (EditText) thread.findViewById(R.id.et_drafts_content);
		content.setText("加粗的一句话");
		content.setSelection(0, 3);
		click(thread, R.id.ib_drafts_bold);
		assertEquals(1, content.getText().getSpans(0, 3, StyleSpan.class).length);
		content.setSelection(content.length());

		File picture = File.createTempFile("pic", ".png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Gallery.path = picture.getPath();
		Robolectric.setupContentProvider(Gallery.class, "gallery");
		click(thread, R.id.ib_drafts_image);
		Intent pick = shadowOf(thread).getNextStartedActivityForResult().intent;
		shadowOf(thread).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));
		waitFor(() -> server.data.uploads.size() == 1 && content.getText().toString().contains(picture.getPath()));

		click(thread, R.id.menu_button);
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_cannel_subscribe_exit).performClick();
		waitFor(() -> server.data.drafts.size() == 1);
		ForumData.Draft draft = server.data.drafts.get(1);
		assertEquals("读书笔记", draft.title);
		assertTrue(draft.content, draft.content.contains("<b>加粗的</b>"));
		assertTrue(draft.content, draft.content.contains("/upload/u1.png"));

		ThreadActivity again = start(ThreadActivity.class, new Intent().putExtra("fid", Integer.toString(fid)));
		waitFor(shows(again, "草稿箱中还有1篇投稿"));
		click(again, R.id.tv_thread_draft_count);
		assertEquals(DraftsActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void importAnArticleFromAUrl() throws Exception {
		String wang = loginAs("wang@garlelia.example", "wang123");
		int tid = call("draftbox&publish", "cookie", wang, "fid", "1", "title", "可以导入的文章", "content", "<p>文章的正文</p>").getInt("tid");
		ThreadActivity thread = write();
		click(thread, "导入链接");
		type(thread, R.id.et_drafts_url, server.apiUrl() + "m=thread&a=iosthread&fid=1&tid=" + tid);
		click(thread, R.id.tv_thread_next);
		waitFor(() -> ((EditText) thread.findViewById(R.id.et_drafts_title)).getText().toString().equals("可以导入的文章"));
		assertTrue(((EditText) thread.findViewById(R.id.et_drafts_content)).getText().toString().contains("文章的正文"));
	}

	@Test
	public void publishWithARecommendationReason() throws Exception {
		ThreadActivity thread = write();
		click(thread, R.id.tv_thread_next);
		assertEquals("标题不能为空!", toast());
		type(thread, R.id.et_drafts_title, "新书推荐");
		click(thread, R.id.tv_thread_next);
		assertEquals("内容不能为空!", toast());
		type(thread, R.id.et_drafts_content, "这本书值得一读");
		click(thread, R.id.tv_thread_next);
		EditDraftsActivity2 reason = next(thread, EditDraftsActivity2.class);
		type(reason, R.id.et_edit_drafts2_reason, "写得好");
		click(reason, R.id.tv_edit_drafts2_next);
		Intent back = nextIntent(reason, ForumDetailActivity.class);
		exits(() -> start(ForumDetailActivity.class, back));
		ForumData.Thread posted = server.data.threads.get(1);
		assertEquals("新书推荐", posted.subject);
		assertEquals("写得好", posted.reason);
		ForumDetailActivity board = start(ForumDetailActivity.class, new Intent().putExtra("fid", fid));
		waitFor(shows(board, "新书推荐"));
	}
}
