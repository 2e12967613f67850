package com.garlelia.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garlelia.android.AppTest;
import com.garlelia.android.R;
import com.garlelia.android.activitys.ForumDetailActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The other version's home pages (part 3): the joined boards, opened, left, refreshed, and the unread badge. */
public class HomePageTest extends AppTest {

	private static Callable<Boolean> shows(final Activity screen, final String text) {
		return () -> texts(screen).contains(text);
	}

	/** 小李 has joined two of 老王's boards; 老王 then comments on a thread of his, which 小李 has not read. */
	private void liWithTwoBoardsAndAnUnreadComment() throws Exception {
		String li = loginAs("li@garlelia.example", "li123");
		call("thread&subscribe", "cookie", li, "fid", "" + server.data.forumNamed("互联网观察").fid);
		call("thread&subscribe", "cookie", li, "fid", "" + server.data.forumNamed("数码控").fid);
		int tid = call("draftbox&publish", "cookie", li, "fid", "" + server.data.forumNamed("数码控").fid, "title", "相机评测", "content", "<p>好</p>")
				.getInt("tid");
		// 老王 logs in through the API only, so the phone stays logged in as 小李.
		String wang = call("user&login", "email", "wang@garlelia.example", "password",
				com.garlelia.android.utils.ParamUtil.getMD5Str("wang123".getBytes())).getString("garlelia_auth");
		call("reply&replyone", "cookie", wang, "fid", "" + server.data.forumNamed("数码控").fid, "tid", "" + tid, "message", "不错");
	}

	private void leave(Activity home, String board) throws Exception {
		View tile = find(home, board);
		// The long-click listener sits on an ancestor of the label; climbing parents finds the
		// tile that holds it.
		while (!tile.isLongClickable()) {
			tile = (View) tile.getParent();
		}
		tile.performLongClick();
		// button1 is the dialog's positive button, confirming the leave.
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		waitFor(() -> !texts(home).contains(board));
		// The tile vanishing is not enough: the server must also have dropped 小李 from the members.
		assertFalse(server.data.forums.get(server.data.forumNamed(board).fid).members.containsKey(server.data.userNamed("小李").uid));
	}

	@Test
	public void homeListsMyBoardsOpensOneLeavesOneRefreshesAndShowsTheUnreadBadge() throws Exception {
		liWithTwoBoardsAndAnUnreadComment();
		MyHomePage home = start(MyHomePage.class);
		waitFor(shows(home, "数码控"));
		assertTrue(texts(home).contains("互联网观察"));
		assertTrue(texts(home).contains("小李"));
		// The badge shows once 老王's unread comment is loaded.
		waitFor(() -> home.findViewById(R.id.iv_my_home_page_new_notice_count).getVisibility() == View.VISIBLE);
		click(home, "数码控");
		assertEquals("数码控", nextIntent(home, ForumDetailActivity.class).getStringExtra("name"));

		leave(home, "互联网观察");
		// Joined behind the screen's back; 书虫 appears only after the explicit reload.
		call("thread&subscribe", "cookie", prefs("garlelia_auth"), "fid", "" + server.data.forumNamed("书虫").fid);
		home.loadForums();
		waitFor(shows(home, "书虫"));
	}

	@Test
	public void experimentalHomeShowsAGuestsFootMarks() throws Exception {
		// Key foot_mark followed by "null" with no login in this test; fid is a string inside the
		// JSON.
		context().getSharedPreferences("FootMark", 0).edit()
				.putString("foot_marknull", "[{\"forumName\":\"书虫\",\"url\":\"" + server.data.base + "/img/f.png\",\"fid\":\"3\"}]").commit();
		MyHomePageTest home = start(MyHomePageTest.class);
		// Checked at once, without waitFor: these marks come from preferences, not from the
		// server.
		assertTrue(texts(home).contains("书虫"));
	}

	@Test
	public void experimentalHomeLikewise() throws Exception {
		liWithTwoBoardsAndAnUnreadComment();
		MyHomePageTest home = start(MyHomePageTest.class);
		waitFor(shows(home, "数码控"));
		assertTrue(texts(home).contains("互联网观察"));
		assertEquals("小李", ((TextView) home.findViewById(R.id.tv_my_home_page_to_personal_information_name)).getText().toString());
		waitFor(() -> home.findViewById(R.id.iv_my_home_page_new_notice_count).getVisibility() == View.VISIBLE);
		click(home, "数码控");
		assertEquals("数码控", nextIntent(home, ForumDetailActivity.class).getStringExtra("name"));

		leave(home, "互联网观察");
		call("thread&subscribe", "cookie", prefs("garlelia_auth"), "fid", "" + server.data.forumNamed("书虫").fid);
		// Same reload check as on the first home page, through this screen's own refresh.
		home.refreshContent();
		waitFor(shows(home, "书虫"));
	}
}
