/*
 * Exercises reading and acting on threads: opening one from a board, paging and sending comments,
 * a like counted once, login redirects for logged-out users, replies to a comment and to a
 * replier, collecting, reporting, editor actions, font size and sharing. thread() has the seeded
 * editor publish into 互联网观察 and stores the session and fid in fields that open() and later calls
 * reuse, so each test calls it first. open() waits until the post screen is ready. Requests finish
 * asynchronously, so each step waits on server.data or visible texts.
 */
package com.garlelia.android.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.garlelia.android.AppTest;
import com.garlelia.android.R;
import com.garlelia.server.ForumData;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ThreadTest extends AppTest {
	/**
	 * Session cookie of the editor, set by thread() and used to post replies as that member.
	 */
	private String wang;
	/**
	 * fid of 互联网观察, set by thread() and read by open().
	 */
	private int fid;

	private static Callable<Boolean> shows(final Activity screen, final String text) {
		return () -> String.join("\n", texts(screen)).contains(text);
	}

	/** 老王 posts a thread to 互联网观察; returns its tid. */
	private int thread(String title) throws Exception {
		// Tests switch to another member only after this call, so that member is the one acting on
		// the screens.
		wang = loginAs("wang@garlelia.example", "wang123");
		fid = server.data.forumNamed("互联网观察").fid;
		return call("draftbox&publish", "cookie", wang, "fid", "" + fid, "title", title, "content", "<p>" + title + "的正文</p>").getInt("tid");
	}

	private PostDetailActivity open(int tid) throws Exception {
		PostDetailActivity post = start(PostDetailActivity.class, new Intent().putExtra("fid", fid).putExtra("tid", tid));
		// Ready means either the levelup button is visible, which the editor sees, or the subject
		// appears in the texts, which is the reader's case.
		waitFor(() -> post.findViewById(R.id.bt_post_detail_levelup).getVisibility() == android.view.View.VISIBLE
				|| String.join("", texts(post)).contains(server.data.threads.get(tid).subject));
		return post;
	}

	/** The comments, as PostDetailActivity's 点评 button opens them. */
	private ReplyListActivity comments(int tid) throws Exception {
		PostDetailActivity post = open(tid);
		click(post, R.id.bt_post_detail_comments);
		// next follows the activity that the 点评 button started.
		return next(post, ReplyListActivity.class);
	}

	@Test
	public void readAThreadFromABoardsList() throws Exception {
		int tid = thread("开篇之作");
		call("reply&replyone", "cookie", wang, "fid", "" + fid, "tid", "" + tid, "message", "沙发");
		ForumDetailActivity board = start(ForumDetailActivity.class, new Intent().putExtra("fid", fid));
		waitFor(shows(board, "开篇之作"));
		click(board, "开篇之作");
		PostDetailActivity post = next(board, PostDetailActivity.class);
		waitFor(shows(post, "沙发"));
		assertTrue(texts(post).contains("开篇之作"));
		WebView body = (WebView) post.findViewById(R.id.wv_post_detail);
		// The body is loaded into a WebView from a URL; the test fetches that URL itself and
		// checks the HTML for the post's text.
		waitFor(() -> shadowOf(body).getLastLoadedUrl() != null);
		try (InputStream in = new URL(shadowOf(body).getLastLoadedUrl()).openStream()) {
			assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("开篇之作的正文"));
		}
		// Opening a post also starts GuidePostDetailActivity.
		next(post, GuidePostDetailActivity.class);
	}

	@Test
	public void commentPageByPageAndLikeOnce() throws Exception {
		int tid = thread("热帖");
		// Six comments: 第6条点评 shows first, and 第1条点评 only after 查看更早的点评.
		for (int i = 1; i <= 6; i++) {
			call("reply&replyone", "cookie", wang, "fid", "" + fid, "tid", "" + tid, "message", "第" + i + "条点评");
		}
		loggedIn("读者");
		ReplyListActivity comments = comments(tid);
		waitFor(shows(comments, "第6条点评"));
		assertFalse(String.join("", texts(comments)).contains("第1条点评"));
		click(comments, "查看更早的点评");
		waitFor(() -> String.join("", texts(comments)).contains("第1条点评"));

		type(comments, R.id.et_user_speak_content, "我也来说两句");
		click(comments, R.id.bt_user_speak_send);
		waitFor(() -> String.join("", texts(comments)).contains("我也来说两句"));
		// Replies are keyed from 1 in creation order, so the key equal to size() is the newest
		// reply.
		ForumData.Reply mine = server.data.replies.get(server.data.replies.size());
		assertEquals("我也来说两句", mine.message);

		ListView list = (ListView) comments.findViewById(R.id.lv_user_speak_list);
		android.view.View row = list.getChildAt(list.getChildCount() - 1);
		android.widget.Button like = (android.widget.Button) row.findViewById(R.id.bt_reply_list_replynum);
		like.performClick();
		waitFor(() -> like.getText().toString().equals("1"));
		// A second tap leaves the count at 1, and the reply keeps exactly one laud.
		like.performClick();
		settle();
		assertEquals("1", like.getText().toString());
		assertEquals(1, mine.lauds.size());
	}

	@Test
	public void aLoggedOutUserIsSentToLogIn() throws Exception {
		int tid = thread("无需登录也能看");
		call("reply&replyone", "cookie", wang, "fid", "" + fid, "tid", "" + tid, "message", "一条点评");
		// Clearing the kaoderv3 preferences leaves the app with no login.
		context().getSharedPreferences("kaoderv3", 0).edit().clear().commit();
		ReplyListActivity comments = comments(tid);
		waitFor(() -> String.join("", texts(comments)).contains("一条点评"));
		type(comments, R.id.et_user_speak_content, "想说话");
		click(comments, R.id.bt_user_speak_send);
		// Sending while logged out starts LoginActivity with the tid, and a from value that begins
		// with ReplyListActivity's class name.
		Intent login = shadowOf(comments).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(tid, login.getIntExtra("tid", 0));
		assertTrue(login.getStringExtra("from").startsWith(ReplyListActivity.class.getName()));// 登录后回到点评
		ListView list = (ListView) comments.findViewById(R.id.lv_user_speak_list);
		// Liking a comment while logged out also goes to LoginActivity.
		list.getChildAt(list.getChildCount() - 1).findViewById(R.id.bt_reply_list_replynum).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(comments).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void replyToACommentAndToAReplier() throws Exception {
		int tid = thread("讨论帖");
		String jia = loggedIn("甲").getString("garlelia_auth");
		// replyid comes back as a String and is parsed to an int for the intent and for the
		// parentid check.
		String replyid = call("reply&replyone", "cookie", jia, "fid", "" + fid, "tid", "" + tid, "message", "甲的点评").getString("replyid");
		String yi = loggedIn("乙").getString("garlelia_auth");
		// 乙's message is a second-level reply under 甲's comment, addressed to 甲 through touid and
		// tousername.
		call("my&replytwo", "cookie", yi, "fid", "" + fid, "tid", "" + tid, "parentid", replyid,
				"touid", "" + server.data.userNamed("甲").uid, "tousername", "甲", "message", "乙的回复");
		loggedIn("丙");
		Intent open = new Intent().putExtra("fid", fid).putExtra("tid", tid).putExtra("replyid", Integer.parseInt(replyid)).putExtra("username", "甲");
		// A first open with the server down must close its loading dialog; the retry starts a new
		// screen with the same intent.
		serverDown();
		start(ReplyDetailActivity.class, open);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		serverUp();
		ReplyDetailActivity detail = start(ReplyDetailActivity.class, open);
		waitFor(shows(detail, "乙的回复"));
		// 没有要求弹出键盘
		assertFalse(shadowOf((android.view.inputmethod.InputMethodManager) context().getSystemService(android.content.Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
		assertTrue(String.join("", texts(detail)).contains("甲的点评"));

		type(detail, R.id.et_reply_detail_content, "丙回甲");
		click(detail, R.id.bt_reply_detail_send);
		waitFor(shows(detail, "丙回甲"));
		ForumData.Reply toJia = server.data.replies.get(server.data.replies.size());
		assertEquals("丙回甲", toJia.message);
		assertEquals(server.data.userNamed("甲").uid, toJia.touid);

		// Tapping 乙's reply line points the reply box at 乙, so the next message goes to 乙 under
		// the same parent comment.
		click(detail, "乙回复甲：乙的回复");
		type(detail, R.id.et_reply_detail_content, "丙回乙");
		click(detail, R.id.bt_reply_detail_send);
		waitFor(shows(detail, "丙回乙"));
		ForumData.Reply toYi = server.data.replies.get(server.data.replies.size());
		assertEquals(server.data.userNamed("乙").uid, toYi.touid);
		assertEquals(Integer.parseInt(replyid), toYi.parentid);
	}

	@Test
	public void collectAndUncollect() throws Exception {
		int tid = thread("值得收藏");
		loggedIn("读者");
		PostDetailActivity post = open(tid);
		click(post, R.id.bt_post_detail_menu);
		// The menu button's label follows the collected state: 收藏 before collecting, 取消收藏 after.
		assertEquals("收藏", ((android.widget.Button) ShadowDialog.getLatestDialog().findViewById(R.id.id_forum_detail_collect)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.id_forum_detail_collect).performClick();
		waitFor(() -> toast().equals("收藏成功"));
		// stores maps a uid to the tids that member collected; getOrDefault covers a member who
		// has collected nothing.
		assertTrue(server.data.stores.getOrDefault(server.data.userNamed("读者").uid, java.util.Collections.emptySet()).contains(tid));
		// With storage enabled the collection list is cached, so a start while the server is down
		// still shows the thread.
		withSdCard();
		CollectActivity collection = start(CollectActivity.class);
		waitFor(shows(collection, "值得收藏"));
		serverDown();
		CollectActivity cached = start(CollectActivity.class);
		waitFor(shows(cached, "值得收藏"));
		serverUp();

		click(post, R.id.bt_post_detail_menu);
		assertEquals("取消收藏", ((android.widget.Button) ShadowDialog.getLatestDialog().findViewById(R.id.id_forum_detail_collect)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.id_forum_detail_collect).performClick();
		waitFor(() -> toast().equals("已取消收藏"));
		assertFalse(server.data.stores.getOrDefault(server.data.userNamed("读者").uid, java.util.Collections.emptySet()).contains(tid));
		CollectActivity empty = start(CollectActivity.class);
		waitFor(() -> !String.join("", texts(empty)).contains("值得收藏"));
	}

	@Test
	public void reportRecommendAndTheEditorsActions() throws Exception {
		int tid = thread("有争议的投稿");
		loggedIn("读者");
		PostDetailActivity post = open(tid);
		click(post, R.id.bt_post_detail_menu);
		ShadowDialog.getLatestDialog().findViewById(R.id.id_forum_detail_inform).performClick();
		android.app.Dialog inform = ShadowDialog.getLatestDialog();
		((android.widget.RadioButton) inform.findViewById(R.id.rb_inform_dialog_radio2)).setChecked(true);
		((android.widget.EditText) inform.findViewById(R.id.et_inform_dialog_content)).setText("全是广告");
		inform.findViewById(R.id.bt_inform_dialog_commit).performClick();
		waitFor(() -> toast().startsWith("举报成功"));
		assertEquals("读者：广告，全是广告", server.data.threads.get(tid).reports.get(0));

		click(post, R.id.bt_post_detail_recommend);
		// A reader's recommend is refused with a toast, and the levelup button stays hidden.
		waitFor(() -> toast().equals("只有小编和社长才能这样做"));
		assertFalse(post.findViewById(R.id.bt_post_detail_levelup).isShown());

		loginAs("wang@garlelia.example", "wang123");
		PostDetailActivity asEditor = open(tid);
		click(asEditor, R.id.bt_post_detail_recommend);
		// As the editor, recommend opens AddRecommendNumDialog and records uid 1 among the
		// recommenders.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.garlelia.android.view.AddRecommendNumDialog);
		assertTrue(server.data.threads.get(tid).recommenders.contains(1));
		// levelup sets the thread's digest flag, and down sets its down flag, each confirmed by a
		// toast.
		click(asEditor, R.id.bt_post_detail_levelup);
		waitFor(() -> toast().equals("已加入精品库"));
		assertTrue(server.data.threads.get(tid).digest);
		click(asEditor, R.id.bt_post_detail_down);
		waitFor(() -> toast().equals("已下架"));
		assertTrue(server.data.threads.get(tid).down);
	}

	@Test
	public void fontSizeAndShare() throws Exception {
		int tid = thread("分享给朋友");
		PostDetailActivity post = open(tid);
		WebView body = (WebView) post.findViewById(R.id.wv_post_detail);
		click(post, R.id.bt_post_detail_font);
		// The font dialog reuses the report and share button ids: the first sets the text zoom to
		// 115, the second to 85.
		ShadowDialog.getLatestDialog().findViewById(R.id.id_forum_detail_inform).performClick();
		assertEquals(115, body.getSettings().getTextZoom());
		ShadowDialog.getLatestDialog().findViewById(R.id.id_forum_detail_share).performClick();
		assertEquals(85, body.getSettings().getTextZoom());

		click(post, R.id.bt_post_detail_menu);
		ShadowDialog.getLatestDialog().findViewById(R.id.id_forum_detail_share).performClick();
		// Sharing starts a chooser whose EXTRA_INTENT carries the thread title as EXTRA_TEXT.
		Intent share = shadowOf(post).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("分享给朋友", share.getStringExtra(Intent.EXTRA_TEXT));
	}
}
