/*
 * Tests for the message hub and its pages under Robolectric: comments, speak messages, notices,
 * private letters and contacts. Extra users are registered through the API by other(), and
 * messages are sent with their tokens before the screens open. Several tests check paging: six
 * items give a first page without the oldest, and "查看更多" brings it in. Others stop the server with
 * serverDown to prove a screen first shows its cached page. Clicks that leave a screen are checked
 * by the short class name of the next started activity.
 */
package com.garlelia.android.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.garlelia.android.AppTest;
import com.garlelia.android.R;
import com.garlelia.android.view.ScrollTab;

import java.util.concurrent.Callable;

import org.junit.Test;

public class MessagesTest extends AppTest {

	private static Callable<Boolean> shows(final Activity screen, final String text) {
		return () -> String.join("\n", texts(screen)).contains(text);
	}

	/**
	 * Takes the next started activity from Robolectric's queue, consuming it, and returns its
	 * short class name such as ".activitys.PostDetailActivity".
	 */
	private static String started(Activity screen) {
		return shadowOf(screen).getNextStartedActivity().getComponent().getShortClassName();
	}

	/**
	 * Registers a user named after the argument with a fixed password and returns its auth token,
	 * without logging the device in as that user.
	 */
	private String other(String name) throws Exception {
		return call("user&reg", "email", name + "@mail.example", "username", name, "password", "secret").getString("garlelia_auth");
	}

	/**
	 * One down, two moves and one up, 10 ms apart at y 100. Going from 900 to 100 drags
	 * right-to-left, which is expected to advance the tab container by one tab.
	 */
	private void swipe(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, toX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	@Test
	public void theHubOpensFromTheHomesBadgeAndSwipesBetweenTabs() throws Exception {
		String yi = other("乙");
		loggedIn("甲");
		// One private message from 乙 to 甲 makes the home show the "1条新消息" badge.
		call("user&sendpm", "cookie", yi, "touid", "" + server.data.userNamed("甲").uid, "message", "在吗");
		UserHomeActivity home = start(UserHomeActivity.class);
		waitFor(shows(home, "1条新消息"));
		click(home, "1条新消息");
		MessagesActivity hub = next(home, MessagesActivity.class);
		// The hub opens with the new-news dot on the third tab and none on the first.
		assertEquals(View.VISIBLE, hub.findViewById(R.id.news_indicator3).getVisibility());
		assertEquals(View.GONE, hub.findViewById(R.id.news_indicator1).getVisibility());
		texts(hub);
		ScrollTab tabs = (ScrollTab) hub.findViewById(R.id.container);
		// Two swipes move from the first tab to the third, where the private message and the write
		// button show.
		swipe(tabs, 900, 100);
		waitFor(() -> hub.findViewById(R.id.indicator2).getVisibility() == View.VISIBLE);
		swipe(tabs, 900, 100);
		waitFor(() -> hub.findViewById(R.id.indicator3).getVisibility() == View.VISIBLE);
		waitFor(shows(hub, "在吗"));
		assertEquals(View.VISIBLE, hub.findViewById(R.id.tv_messages_write_private).getVisibility());
	}

	@Test
	public void commentsOnMyThreadsPageByPageAndTheirItemsOpen() throws Exception {
		String wang = loginAs("wang@garlelia.example", "wang123");
		int tid = call("draftbox&publish", "cookie", wang, "fid", "1", "title", "我的投稿", "content", "<p>正文</p>").getInt("tid");
		String yi = other("乙");
		// Six comments on one thread: the first page holds the newest but not "乙的第1条点评".
		for (int i = 1; i <= 6; i++) {
			call("reply&replyone", "cookie", yi, "fid", "1", "tid", "" + tid, "message", "乙的第" + i + "条点评");
		}
		MessageCommentActivity comments = start(MessageCommentActivity.class);
		waitFor(shows(comments, "乙的第6条点评"));
		assertFalse(String.join("", texts(comments)).contains("乙的第1条点评"));
		click(comments, "查看更多");
		waitFor(shows(comments, "乙的第1条点评"));
		click(comments, "乙的第6条点评");
		// A comment opens its reply detail, and the thread title opens the post.
		assertEquals(".activitys.ReplyDetailActivity", started(comments));
		click(comments, "我的投稿");
		assertEquals(".activitys.PostDetailActivity", started(comments));
	}

	@Test
	public void messagesOnMySpeakPageByPageAndTheirItemsOpen() throws Exception {
		String yi = other("乙");
		for (int i = 1; i <= 6; i++) {
			// Six speak messages addressed to uid 1, the account logged in below.
			call("message&add", "cookie", yi, "fid", "1", "pid", "1", "submid", "0", "touid", "1", "tousername", "老王", "message", "乙的第" + i + "条留言");
		}
		loginAs("wang@garlelia.example", "wang123");
		withSdCard();
		onMobileData();
		MessageSpeakActivity speak = start(MessageSpeakActivity.class);
		waitFor(shows(speak, "乙的第6条留言"));
		assertFalse(String.join("", texts(speak)).contains("乙的第1条留言"));
		click(speak, "查看更多");
		waitFor(shows(speak, "乙的第1条留言"));
		assertTrue(String.join("", texts(speak)).contains("乙的第6条留言"));
		click(speak, "乙的第1条留言");
		android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// Item 1 in the message's option dialog opens the board.
		dialog.getListView().performItemClick(null, 1, 1);
		assertEquals(".activitys.ForumDetailActivity", started(speak));
	}

	@Test
	public void noticesPageByPageAndTheirItemsOpen() throws Exception {
		withSdCard();
		onMobileData();
		String wang = loginAs("wang@garlelia.example", "wang123");
		String yi = other("乙");
		call("thread&subscribe", "cookie", yi, "fid", "1");
		for (int i = 1; i <= 6; i++) {
			int tid = call("draftbox&publish", "cookie", yi, "fid", "1", "title", "乙的投稿" + i, "content", "<p>正文</p>").getInt("tid");
			call("thread&levelup", "cookie", wang, "tid", "" + tid);
		}
		// Writing 乙's token into the shared preferences makes the app act as 乙 without going
		// through the login screen.
		context().getSharedPreferences("kaoderv3", 0).edit().putString("garlelia_auth", yi).commit();
		MessageNoticeActivity notices = start(MessageNoticeActivity.class);
		waitFor(shows(notices, "乙的投稿6"));
		// The quote after the title means the text must be followed by a closing quote, so a
		// longer title that starts with the same text cannot match.
		assertFalse(String.join("", texts(notices)).contains("乙的投稿1\""));
		click(notices, "查看更多");
		waitFor(shows(notices, "乙的投稿1\""));
		click(notices, "乙的投稿6");
		android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// Item 0 in the notice's option dialog opens the post.
		dialog.getListView().performItemClick(null, 0, 0);
		assertEquals(".activitys.PostDetailActivity", started(notices));
		// 再次进入时先显示缓存的第一页
		serverDown();
		MessageNoticeActivity cached = start(MessageNoticeActivity.class);
		waitFor(shows(cached, "乙的投稿6"));
	}

	@Test
	public void readAConversationAndAnswerIt() throws Exception {
		String yi = other("乙");
		loggedIn("甲");
		int jia = server.data.userNamed("甲").uid;
		call("user&sendpm", "cookie", yi, "touid", "" + jia, "message", "周末去爬山吗");
		call("user&sendpm", "cookie", yi, "touid", "" + jia, "message", "顺便喝杯咖啡");
		withSdCard();
		onMobileData();
		MessagePrivateActivity inbox = start(MessagePrivateActivity.class);
		waitFor(shows(inbox, "顺便喝杯咖啡"));
		// With the server down, a fresh inbox must still show the conversation from its cache.
		serverDown();
		MessagePrivateActivity cached = start(MessagePrivateActivity.class);
		waitFor(shows(cached, "顺便喝杯咖啡"));
		click(inbox, "顺便喝杯咖啡");
		Intent open = nextIntent(inbox, PrivateLetterActivity.class);
		// Opening the conversation while the server is down only shows a dialog that closes. Once
		// the server is back, the letter is opened again and loads.
		start(PrivateLetterActivity.class, open);
		waitFor(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		serverUp();
		PrivateLetterActivity letter = start(PrivateLetterActivity.class, open);
		waitFor(shows(letter, "顺便喝杯咖啡"));
		assertTrue(texts(letter).contains("周末去爬山吗"));
		type(letter, R.id.et_private_letter_content, "好啊，几点");
		click(letter, R.id.bt_private_letter_send);
		waitFor(shows(letter, "好啊，几点"));
		// The reply is the third private message on the server and is addressed to 乙.
		assertEquals(server.data.userNamed("乙").uid, server.data.pms.get(2).to);

		// 换一个账号：注销时清掉缓存
		clearCaches();
		// After clearing caches and switching to 乙's token, the inbox shows 乙's data: the reply
		// just sent.
		context().getSharedPreferences("kaoderv3", 0).edit().putString("garlelia_auth", yi).commit();
		MessagePrivateActivity hisInbox = start(MessagePrivateActivity.class);
		waitFor(shows(hisInbox, "好啊，几点"));
	}

	@Test
	public void writeToAContactFoundByName() throws Exception {
		String bing = other("丙");
		String ding = other("丁");
		loggedIn("甲");
		int jia = server.data.userNamed("甲").uid;
		call("my&add_follow", "cookie", bing, "uid", "" + jia);
		call("my&add_follow", "cookie", ding, "uid", "" + jia);
		ContactListActivity contacts = start(ContactListActivity.class);
		waitFor(shows(contacts, "丁"));
		// Typing a name filters the contact list, so "丁" drops out.
		type(contacts, R.id.et_contact_list_content, "丙");
		waitFor(() -> !texts(contacts).contains("丁"));
		click(contacts, "丙");
		PrivateLetterActivity letter = next(contacts, PrivateLetterActivity.class);
		assertTrue(texts(letter).contains("丙"));
		type(letter, R.id.et_private_letter_content, "谢谢关注");
		click(letter, R.id.bt_private_letter_send);
		// The letter goes to the contact picked from the filtered list.
		waitFor(() -> server.data.pms.size() == 1);
		assertEquals(server.data.userNamed("丙").uid, server.data.pms.get(0).to);
	}
}
