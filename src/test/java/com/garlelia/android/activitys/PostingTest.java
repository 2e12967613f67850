/*
 * Drives the thread-writing screens end to end against the test server: bold text and a picked
 * picture, importing from a link, publishing with a reason, paging and editing drafts, and saving
 * the clipboard from the floating icon. Most tests begin with write(), which logs a member in,
 * joins them to 书虫 and opens ThreadActivity for that board. write() also records the board's fid
 * in a field that later steps reuse. Gallery answers the picture-picking query with one file path
 * that the test sets before registering it. After each action a test waits for the asynchronous
 * result in server.data or on screen, and serverDown/serverUp force a failure before a retry.
 */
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

	/** The phone's gallery: one picture, its path in MediaStore's _data column. */
	public static class Gallery extends ContentProvider {
		/**
		 * Must be set before the provider is queried, because query builds its only row from it; a
		 * null path would make new File throw.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The columns are _id, the display name (the file's last path segment) and _data with
			// the full path, which the first test later looks for in the editor text.
			MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "_display_name", "_data" });
			// Every query returns this same single row with id 1, whatever uri, selection or order
			// is asked for.
			cursor.addRow(new Object[] { 1, new File(path).getName(), path });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			// Every uri reports a PNG type, which matches the file the test writes.
			return "image/png";
		}

		/**
		 * Writes are not supported: insert returns null, and delete and update report zero rows.
		 */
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

	/**
	 * Builds a condition for waitFor that is true once the screen's texts, joined by newlines,
	 * contain text as a substring, so part of a longer label matches too.
	 */
	private static Callable<Boolean> shows(final Activity screen, final String text) {
		return () -> String.join("\n", texts(screen)).contains(text);
	}

	/**
	 * Set by write() and reused when ThreadActivity and ForumDetailActivity are started again in
	 * the same test; it stays zero until write() runs.
	 */
	private int fid;

	/** A member of 书虫 opens its 发帖 button. */
	private ThreadActivity write() throws Exception {
		// loggedIn returns the stored preferences, and the auth entry read here is the token that
		// later calls send as cookie.
		String token = loggedIn("写手").getString("garlelia_auth");
		fid = server.data.forumNamed("书虫").fid;
		call("thread&subscribe", "fid", "" + fid, "cookie", token);
		// The fid extra is passed to ThreadActivity as a String, not as an int.
		return start(ThreadActivity.class, new Intent().putExtra("fid", Integer.toString(fid)));
	}

	@Test
	public void writeWithStylesAndAPictureThenSaveToDrafts() throws Exception {
		ThreadActivity thread = write();
		type(thread, R.id.et_drafts_title, "读书笔记");
		EditText content = (EditText) thread.findViewById(R.id.et_drafts_content);
		content.setText("加粗的一句话");
		// Selecting the first three characters lets the bold button wrap exactly 加粗的, which the
		// saved draft must later contain as <b>加粗的</b>.
		content.setSelection(0, 3);
		click(thread, R.id.ib_drafts_bold);
		assertEquals(1, content.getText().getSpans(0, 3, StyleSpan.class).length);
		content.setSelection(content.length());

		// A real 60x40 PNG is written so the picked file holds decodable image bytes; its temp
		// path is what Gallery returns.
		File picture = File.createTempFile("pic", ".png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Gallery.path = picture.getPath();
		Robolectric.setupContentProvider(Gallery.class, "gallery");
		click(thread, R.id.ib_drafts_image);
		// The image button starts an activity for result; the test answers that request itself
		// with the gallery uri instead of running a picker.
		Intent pick = shadowOf(thread).getNextStartedActivityForResult().intent;
		shadowOf(thread).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));
		// Both conditions must hold: the server has one upload, and the editor text shows the
		// local path, while the saved draft is checked for the uploaded name u1.png.
		waitFor(() -> server.data.uploads.size() == 1 && content.getText().toString().contains(picture.getPath()));

		click(thread, R.id.menu_button);
		// In the menu dialog, bt_cannel_subscribe_exit is the button that saves the work to drafts
		// in this flow.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_cannel_subscribe_exit).performClick();
		waitFor(() -> server.data.drafts.size() == 1);
		// Drafts are keyed from 1, so the only saved draft is under key 1.
		ForumData.Draft draft = server.data.drafts.get(1);
		assertEquals("读书笔记", draft.title);
		assertTrue(draft.content, draft.content.contains("<b>加粗的</b>"));
		assertTrue(draft.content, draft.content.contains("/upload/u1.png"));

		// A fresh screen for the same board must report the one waiting draft, and tapping that
		// count opens DraftsActivity.
		ThreadActivity again = start(ThreadActivity.class, new Intent().putExtra("fid", Integer.toString(fid)));
		waitFor(shows(again, "草稿箱中还有1篇投稿"));
		click(again, R.id.tv_thread_draft_count);
		assertEquals(DraftsActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void importAnArticleFromAUrl() throws Exception {
		String wang = loginAs("wang@garlelia.example", "wang123");
		// Another member publishes a thread so its tid can be put into an iosthread link for
		// import.
		int tid = call("draftbox&publish", "cookie", wang, "fid", "1", "title", "可以导入的文章", "content", "<p>文章的正文</p>").getInt("tid");
		ThreadActivity thread = write();
		click(thread, "导入链接");
		// The link is the server's API base plus m, a, fid and tid query parameters.
		type(thread, R.id.et_drafts_url, server.apiUrl() + "m=thread&a=iosthread&fid=1&tid=" + tid);
		click(thread, R.id.tv_thread_next);
		waitFor(() -> ((EditText) thread.findViewById(R.id.et_drafts_title)).getText().toString().equals("可以导入的文章"));
		assertTrue(((EditText) thread.findViewById(R.id.et_drafts_content)).getText().toString().contains("文章的正文"));
	}

	@Test
	public void publishWithARecommendationReason() throws Exception {
		ThreadActivity thread = write();
		// Next with an empty title, and then with an empty body, only shows a toast; with both
		// filled, next opens EditDraftsActivity2.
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
		// The reason screen returns an intent for ForumDetailActivity, and starting it is wrapped
		// in exits; the new post is then looked up under key 2.
		exits(() -> start(ForumDetailActivity.class, back));
		ForumData.Thread posted = server.data.threads.get(2);
		assertEquals("新书推荐", posted.subject);
		assertEquals("写得好", posted.reason);
		// Here fid is passed as an int, unlike the String extra that ThreadActivity receives.
		ForumDetailActivity board = start(ForumDetailActivity.class, new Intent().putExtra("fid", fid));
		waitFor(shows(board, "新书推荐"));
	}

	@Test
	public void draftsPageByPageDeleteEditAndPublish() throws Exception {
		// Called for its side effects only: the login, the 书虫 subscription and the fid.
		write();
		String token = prefs("garlelia_auth");
		// Joining a second board, 数码控, gives the board picker in EditDraftsActivity3 two boards,
		// so that its filter can be tested.
		call("thread&subscribe", "fid", "" + server.data.forumNamed("数码控").fid, "cookie", token);
		// Seven drafts span two pages: 草稿1 is missing from the first page and shows up only after
		// 查看更多.
		for (int i = 1; i <= 7; i++) {
			call("draftbox&add_word", "cookie", token, "title", "草稿" + i, "content", "<p>第" + i + "篇草稿</p>");
		}
		// Storage is enabled before the first load, so the later start with the server down has a
		// cached page to show.
		withSdCard();
		DraftsActivity drafts = start(DraftsActivity.class);
		waitFor(shows(drafts, "草稿6"));
		assertFalse(texts(drafts).contains("草稿1"));
		click(drafts, "查看更多");
		waitFor(shows(drafts, "草稿1"));
		// 再进草稿箱时先显示缓存的第一页
		serverDown();
		DraftsActivity cached = start(DraftsActivity.class);
		waitFor(shows(cached, "草稿6"));
		serverUp();

		android.widget.ListView list = (android.widget.ListView) drafts.findViewById(R.id.xlv_drafts_list);
		int position = list.getPositionForView(find(drafts, "草稿6"));
		// The long click is sent straight to the list's listener, and the row view is found by
		// subtracting the first visible position from the adapter position.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.id_drafts_delete_long_click).performClick();
		waitFor(() -> !texts(drafts).contains("草稿6"));
		assertFalse(server.data.drafts.containsKey(6));
		assertTrue(texts(drafts).contains("草稿5"));

		click(drafts, "草稿5");
		Intent editIntent = nextIntent(drafts, EditDraftsActivity1.class);
		// Opening the editor with the server down must toast 网络错误 and close the loading dialog;
		// starting again with the same intent then loads 草稿5.
		serverDown();
		start(EditDraftsActivity1.class, editIntent);
		waitFor(() -> toast().equals("网络错误") && !ShadowDialog.getLatestDialog().isShowing());
		serverUp();
		EditDraftsActivity1 edit = start(EditDraftsActivity1.class, editIntent);
		waitFor(() -> ((EditText) edit.findViewById(R.id.et_drafts_title)).getText().toString().equals("草稿5"));
		type(edit, R.id.et_drafts_title, "改过的草稿5");
		click(edit, R.id.menu_button);
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_cannel_subscribe_exit).performClick();
		waitFor(() -> server.data.drafts.get(5).title.equals("改过的草稿5"));
		// 回到草稿箱：重新载入第一页，仍可查看更多
		org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().callActivityOnStart(drafts);
		waitFor(() -> !texts(drafts).contains("草稿1"));
		click(drafts, "查看更多");
		waitFor(shows(drafts, "草稿1"));

		click(drafts, "草稿4");
		EditDraftsActivity1 publish = next(drafts, EditDraftsActivity1.class);
		waitFor(() -> ((EditText) publish.findViewById(R.id.et_drafts_title)).getText().toString().equals("草稿4"));
		click(publish, R.id.tv_drafts1_next);
		EditDraftsActivity2 reason = next(publish, EditDraftsActivity2.class);
		type(reason, R.id.et_edit_drafts2_reason, "值得一看");
		click(reason, R.id.tv_edit_drafts2_next);
		// The board picker lists the joined boards, and typing 书 filters out 数码控.
		EditDraftsActivity3 pick = next(reason, EditDraftsActivity3.class);
		waitFor(shows(pick, "数码控"));
		type(pick, R.id.et_edit_drafts_content, "书");
		assertFalse(texts(pick).contains("数码控"));
		// A failed publish toasts 网络不给力 and leaves the picker on screen, so 书虫 can be tapped
		// again.
		serverDown();
		click(pick, "书虫");
		waitFor(() -> toast().equals("网络不给力"));
		serverUp();
		exits(() -> {
			click(pick, "书虫");
			waitFor(() -> false);
			return null;
		});
		// Publishing draft 4 creates thread 2 with the given reason and removes the draft from the
		// server.
		assertEquals("草稿4", server.data.threads.get(2).subject);
		assertEquals("值得一看", server.data.threads.get(2).reason);
		assertFalse(server.data.drafts.containsKey(4));

		// test_next followed by the confirm button removes the remaining drafts on the server.
		click(drafts, R.id.test_next);
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_cannel_subscribe_exit).performClick();
		waitFor(() -> server.data.drafts.isEmpty());
	}

	@Test
	public void theFloatingIconSavesTheClipboardToDrafts() throws Exception {
		loggedIn("收藏家");
		// The service is built and created directly, so onDestroy is called by hand at the end.
		FxService service = Robolectric.buildService(FxService.class).create().get();
		ClipboardManager clipboard = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("", "一段值得保存的文字"));
		org.robolectric.shadows.ShadowWindowManagerImpl windows = org.robolectric.shadow.api.Shadow.extract(context().getSystemService(Context.WINDOW_SERVICE));
		// The icon is taken from the last view added to the window manager, which holds
		// bt_float_id.
		android.view.View icon = windows.getViews().get(windows.getViews().size() - 1).findViewById(R.id.bt_float_id);
		icon.performClick();
		// Plain clipboard text is saved unchanged as the body of a new draft.
		waitFor(() -> server.data.drafts.size() == 1);
		assertEquals("一段值得保存的文字", server.data.drafts.get(1).content);

		String wang = loginAs("wang@garlelia.example", "wang123");
		int tid = call("draftbox&publish", "cookie", wang, "fid", "1", "title", "链接里的文章", "content", "<p>正文</p>").getInt("tid");
		loggedIn("收藏家2");
		// When the clipboard holds an iosthread link, the saved draft takes the linked thread's
		// title rather than the raw text.
		clipboard.setPrimaryClip(ClipData.newPlainText("", server.apiUrl() + "m=thread&a=iosthread&fid=1&tid=" + tid));
		icon.performClick();
		waitFor(() -> server.data.drafts.size() == 2);
		assertEquals("链接里的文章", server.data.drafts.get(2).title);
		service.onDestroy();
	}
}
