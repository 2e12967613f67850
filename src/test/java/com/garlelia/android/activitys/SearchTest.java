/*
 * Exercises SearchActivity: reaching it from the logged-out home, switching categories in its
 * popup, paging with 查看更多, following members from the results, and the empty view. category()
 * opens the popup and clicks a row by position. Results arrive asynchronously, so each test waits
 * on the visible texts after every network step. Some checks turn the server off and back on to
 * show that a failed page can be asked for again.
 */
package com.garlelia.android.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.garlelia.android.AppTest;
import com.garlelia.android.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SearchTest extends AppTest {

	/**
	 * Substring match over all texts joined by newlines, so labels such as counts inside longer
	 * text still match.
	 */
	private static Callable<Boolean> shows(final Activity screen, final String text) {
		return () -> String.join("\n", texts(screen)).contains(text);
	}

	/**
	 * Returns the short class name of the next started activity, for example
	 * .activitys.ForumDetailActivity, and takes that entry off Robolectric's queue.
	 */
	private static String started(Activity screen) {
		return shadowOf(screen).getNextStartedActivity().getComponent().getShortClassName();
	}

	/** Picks 全部 / 精选社 / 会员 / 投稿 from the category popup. */
	private void category(SearchActivity search, int position) {
		click(search, R.id.tv_search_category);
		// The popup is found as the application's latest popup window, and its list has the id
		// search_list.
		ListView menu = (ListView) shadowOf(RuntimeEnvironmentApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.search_list);
		// The position is also passed as the row id; the tests use 0 for 全部, 1 for 精选社, 2 for 会员
		// and 3 for 投稿.
		menu.performItemClick(null, position, position);
	}

	private static android.app.Application RuntimeEnvironmentApplication() {
		return (android.app.Application) context();
	}

	@Test
	public void searchFromTheHomeForABoard() throws Exception {
		UnLoginHomeActivity home = start(UnLoginHomeActivity.class);
		type(home, R.id.et_forum_search_content, "书");
		click(home, R.id.bt_forum_search);
		SearchActivity search = next(home, SearchActivity.class);
		waitFor(shows(search, "书虫"));
		assertFalse(texts(search).contains("数码控"));
		click(search, "书虫");
		assertEquals(".activitys.ForumDetailActivity", started(search));
	}

	@Test
	public void everythingAndThreadsPageByPage() throws Exception {
		String wang = loginAs("wang@garlelia.example", "wang123");
		// Eleven threads titled 旅行日记1 to 11 fill three pages: 旅行日记6 appears after one 查看更多, and
		// 旅行日记1 after two.
		for (int i = 1; i <= 11; i++) {
			call("draftbox&publish", "cookie", wang, "fid", "1", "title", "旅行日记" + i, "content", "<p>第" + i + "天</p>");
		}
		SearchActivity search = start(SearchActivity.class);
		type(search, R.id.et_search_content, "旅行");
		category(search, 3);
		waitFor(() -> texts(search).contains("旅行日记11"));
		assertFalse(texts(search).contains("旅行日记6"));
		// 没有取到第二页：再点查看更多时重新取第二页
		serverDown();
		click(search, "查看更多");
		// 查看更多 coming back shows that the failed request left the button in place for a retry.
		waitFor(() -> texts(search).contains("查看更多"));
		serverUp();
		click(search, "查看更多");
		waitFor(() -> texts(search).contains("旅行日记6"));
		click(search, "查看更多");
		waitFor(() -> texts(search).contains("旅行日记1"));
		// Exactly one 旅行日记6 shows that the retried page was not added twice.
		assertEquals(1, texts(search).stream().filter("旅行日记6"::equals).count());
		click(search, "旅行日记1");
		assertEquals(".activitys.PostDetailActivity", started(search));

		// 投稿已到最后一页，“全部”仍可查看更多
		category(search, 0);
		// The 全部 view shows counts per category, such as 相关投稿(11) and 相关精选社(0), and can still page
		// further even though the thread search reached its last page.
		waitFor(shows(search, "相关投稿(11)"));
		assertTrue(texts(search).contains("相关精选社(0)"));
		assertFalse(texts(search).contains("旅行日记6"));
		click(search, "查看更多");
		waitFor(() -> texts(search).contains("旅行日记6"));

		// 关键词里的 & 是关键词的一部分
		call("draftbox&publish", "cookie", wang, "fid", "1", "title", "黑&白摄影", "content", "<p>黑白</p>");
		type(search, R.id.et_search_content, "&白");
		category(search, 3);
		waitFor(() -> texts(search).contains("黑&白摄影"));
	}

	@Test
	public void findAMemberFollowAndUnfollow() throws Exception {
		loggedIn("读者");
		SearchActivity search = start(SearchActivity.class);
		type(search, R.id.et_search_content, "老");
		category(search, 2);
		waitFor(shows(search, "关注TA"));
		click(search, "关注TA");
		// follows maps a member's uid to the uids they follow; uid 1 is 老王, the match for 老.
		waitFor(() -> server.data.follows.get(server.data.userNamed("读者").uid).contains(1));
		waitFor(shows(search, "已关注"));
		click(search, "已关注");
		// Unfollowing asks for confirmation in a dialog before the request is sent.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_cannel_subscribe_exit).performClick();
		waitFor(() -> !server.data.follows.get(server.data.userNamed("读者").uid).contains(1));
		click(search, "老王");
		assertEquals(".activitys.HisPersonalCenterActivity", started(search));

		// 同一屏上，一页的搜索之后，两页的会员搜索仍可查看更多；第二页的会员也按我的关注显示
		for (int i = 1; i <= 6; i++) {
			// Six new 球迷 accounts make the member search two pages; 球迷6 is followed through the
			// API, so its row on the second page must show 已关注.
			call("user&reg", "email", "fan" + i + "@mail.example", "username", "球迷" + i, "password", "secret");
		}
		call("my&add_follow", "cookie", token(), "uid", "" + server.data.userNamed("球迷6").uid);
		type(search, R.id.et_search_content, "球迷");
		category(search, 2);
		waitFor(shows(search, "球迷5"));
		click(search, "查看更多");
		waitFor(shows(search, "球迷6"));
		// Exactly one 已关注 appears, because 球迷6 is the only followed member among the results.
		assertEquals(1, texts(search).stream().filter("已关注"::equals).count());
	}

	@Test
	public void noMatchShowsTheEmptyView() throws Exception {
		SearchActivity search = start(SearchActivity.class);
		click(search, R.id.bt_forum_search);// 空的搜索框，“全部”
		waitFor(() -> search.findViewById(R.id.ll_activity_search_empty).getVisibility() == View.VISIBLE);
		type(search, R.id.et_search_content, "书");
		click(search, R.id.bt_forum_search);
		// A keyword that matches hides the empty view again.
		waitFor(() -> search.findViewById(R.id.ll_activity_search_empty).getVisibility() == View.GONE);
		type(search, R.id.et_search_content, "没有这个词");
		// A keyword with no match under 精选社 brings the empty view back.
		category(search, 1);
		waitFor(() -> search.findViewById(R.id.ll_activity_search_empty).getVisibility() == View.VISIBLE);
	}
}
