/*
 * Tests for browsing, joining and using boards under Robolectric. They cover the category and
 * board lists and joining and leaving from three places. They also cover a board's three thread
 * tabs, its profile and special topic, applying as editor, sharing, and the first-use guides. Data
 * is seeded through the server API or directly in server.data, and membership is checked there
 * rather than on screen. The rowOf and lists helpers find the on-screen list row that shows a
 * text, so a button inside that row can be pressed. Dialogs are answered by clicking buttons on
 * the dialogs ShadowDialog recorded.
 */
package com.garlelia.android.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.garlelia.android.AppTest;
import com.garlelia.android.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class BoardTest extends AppTest {

	/**
	 * Unlike the substring checks in the other test classes, this one needs a text view whose
	 * whole text equals the given string.
	 */
	private static Callable<Boolean> shows(final Activity screen, final String text) {
		return () -> texts(screen).contains(text);
	}

	private int fid(String board) throws Exception {
		return server.data.forumNamed(board).fid;
	}

	/**
	 * A user is a member when their uid is a key in the board's members map on the server.
	 */
	private boolean member(String board, String username) throws Exception {
		return server.data.forumNamed(board).members.containsKey(server.data.userNamed(username).uid);
	}

	private void publish(String token, String board, String title) throws Exception {
		call("draftbox&publish", "cookie", token, "fid", "" + fid(board), "title", title, "content", "<p>" + title + "的正文</p>");
	}

	private static Callable<Boolean> notShowing(final Activity screen, final String text) {
		return () -> !texts(screen).contains(text);
	}

	/**
	 * Opens a board's detail screen with its fid and name. It returns once header_icon can be
	 * found, so callers can click the header straight away.
	 */
	private ForumDetailActivity board(String name) throws Exception {
		ForumDetailActivity board = start(ForumDetailActivity.class, new Intent().putExtra("fid", fid(name)).putExtra("name", name));
		waitFor(() -> board.findViewById(R.id.header_icon) != null);
		return board;
	}

	@Test
	public void browseCategoriesToACategorysBoards() throws Exception {
		// Six extra boards go into the "科学" category so that it spills onto a second page.
		for (String name : new String[] { "星空观测站", "星际旅行社", "星球大战迷", "星象研究会", "星辰大海", "星火燎原" }) {// 科学有两页
			server.data.newForum(name, "科学", "小李", false, name);
		}
		withSdCard();
		ForumCategoryListActivity categories = start(ForumCategoryListActivity.class);
		waitFor(shows(categories, "生活"));
		// 列表滚动时分类的行复用给“推荐”：点它打开推荐，不是那个分类
		android.widget.ListView rows = categories.forumCategoryList;
		android.widget.ListAdapter adapter = rows.getAdapter();
		// The view made for position 2 is passed back in as convertView for position 0, the way a
		// scrolling list reuses rows. The click must then open category_type 0 rather than the
		// reused row's category. The -1 default makes a missing extra fail.
		adapter.getView(0, adapter.getView(2, null, rows), rows).findViewById(R.id.ll_forum_category).performClick();
		assertEquals(0, nextIntent(categories, ForumListActivity.class).getIntExtra("category_type", -1));
		click(categories, "生活");
		ForumListActivity life = next(categories, ForumListActivity.class);
		waitFor(shows(life, "背包客"));
		assertTrue(texts(life).containsAll(java.util.Arrays.asList("美食", "旅行", "吃货联盟")));

		click(categories, "科技");
		ForumListActivity tech = next(categories, ForumListActivity.class);
		waitFor(shows(tech, "极客工坊"));
		// "AI前沿" is not on the first page of the tech list, so finding it after "查看更多" proves the
		// second page loaded.
		assertFalse(texts(tech).contains("AI前沿"));
		click(tech, "查看更多");
		waitFor(shows(tech, "AI前沿"));
		assertTrue(texts(tech).contains("互联网观察"));
		// Picking the "科学" sub-category replaces the list: "互联网观察" goes away, and paging must
		// restart from that category.
		click(tech, "科学");
		waitFor(notShowing(tech, "互联网观察"));
		assertTrue(texts(tech).containsAll(java.util.Arrays.asList("科学松鼠", "AI前沿")));
		assertFalse(texts(tech).contains("星辰大海"));
		click(tech, "查看更多");// 科学的第二页，不是科技的
		waitFor(shows(tech, "星火燎原"));
		// A count of exactly one shows the second page was appended without repeating first-page
		// rows.
		assertEquals(1, texts(tech).stream().filter("星空观测站"::equals).count());

		// 再进科技：第一页来自缓存，查看更多取第二页
		click(categories, "科技");
		ForumListActivity cached = next(categories, ForumListActivity.class);
		waitFor(shows(cached, "极客工坊"));
		click(cached, "查看更多");
		waitFor(shows(cached, "AI前沿"));
		// On a cached first page, "查看更多" must fetch page two and not page one again, or "极客工坊"
		// would appear twice.
		assertEquals(1, texts(cached).stream().filter("极客工坊"::equals).count());
	}

	@Test
	public void joinAndLeaveFromTheBoardList() throws Exception {
		loggedIn("读者");
		withSdCard();
		ForumListActivity list = start(ForumListActivity.class);
		waitFor(shows(list, "书虫"));
		// The same row view is kept across the asynchronous join, so the check below proves the
		// row itself switched to the joined button.
		View row = rowOf(list, "书虫");
		row.findViewById(R.id.bt_join_forum).performClick();
		waitFor(() -> member("书虫", "读者"));
		waitFor(() -> row.findViewById(R.id.bt_join_forum_yet).getVisibility() == View.VISIBLE);
		assertEquals("加入成功", toast());
		click(list, "查看更多");
		waitFor(shows(list, "晨跑团"));
		// After more rows load, the row must still show the joined state.
		assertEquals(View.VISIBLE, rowOf(list, "书虫").findViewById(R.id.bt_join_forum_yet).getVisibility());

		rowOf(list, "书虫").findViewById(R.id.bt_join_forum_yet).performClick();
		// Leaving asks for confirmation; the exit button on the latest dialog confirms it.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_cannel_subscribe_exit).performClick();
		waitFor(() -> !member("书虫", "读者"));

		// 再进来：第一页来自缓存，仍可查看更多
		ForumListActivity cached = start(ForumListActivity.class);
		waitFor(shows(cached, "书虫"));
		click(cached, "查看更多");
		waitFor(shows(cached, "晨跑团"));
	}

	@Test
	public void joinAndLeaveFromTheBoardAndTheHome() throws Exception {
		publish(loginAs("li@garlelia.example", "li123"), "书虫", "本月读书会");
		loggedIn("读者");
		ForumDetailActivity board = board("书虫");
		click(board, "加入");
		waitFor(() -> member("书虫", "读者"));
		waitFor(shows(board, "已加入"));
		click(board, "已加入");
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_cannel_subscribe_exit).performClick();
		waitFor(() -> !member("书虫", "读者"));
		waitFor(shows(board, "加入"));

		click(board, "加入");
		waitFor(() -> member("书虫", "读者"));
		// 在别处已经退出：这里再退出时提示原因
		waitFor(shows(board, "已加入"));
		// Leaving through the API behind the screen's back leaves the screen still showing "已加入".
		// Its own leave request then fails, and the server's reason appears as a toast.
		call("my&cannel_subscribe", "fid", "" + fid("书虫"), "cookie", token());
		click(board, "已加入");
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_cannel_subscribe_exit).performClick();
		waitFor(() -> toast().equals("您还没有加入该精选社"));
		// Joining again through the API makes the board appear on the user home so it can be left
		// from there.
		call("thread&subscribe", "fid", "" + fid("书虫"), "cookie", token());
		UserHomeActivity home = start(UserHomeActivity.class);
		waitFor(shows(home, "书虫"));
		leaveFromHome(home, "书虫");
		waitFor(() -> !member("书虫", "读者"));
		waitFor(() -> !texts(home).contains("书虫"));

		// 社长退不出自己的精选社，没登录的人也退不出
		assertEquals("请先登录", call("my&cannel_subscribe", "fid", "" + fid("书虫")).getString("errstr"));
		loginAs("wang@garlelia.example", "wang123");
		UserHomeActivity wangsHome = start(UserHomeActivity.class);
		waitFor(shows(wangsHome, "数码控"));
		leaveFromHome(wangsHome, "数码控");
		// After settle the owner is still a member and the tile is still on the home, because an
		// owner cannot leave their own board.
		settle();
		assertTrue(member("数码控", "老王"));
		assertTrue(texts(wangsHome).contains("数码控"));
	}

	@Test
	public void aBoardsThreadsInItsThreeTabs() throws Exception {
		String wang = loginAs("wang@garlelia.example", "wang123");
		for (int i = 1; i <= 6; i++) {
			publish(wang, "互联网观察", "社长的第" + i + "篇");
		}
		String reader = loggedIn("读者").getString("garlelia_auth");
		call("thread&subscribe", "fid", "" + fid("互联网观察"), "cookie", reader);
		publish(reader, "互联网观察", "社员投稿");
		// The thread count is used as the tid to promote the reader's post, the last one
		// published. The "j" tab below shows it and not the owner's posts.
		call("thread&levelup", "tid", "" + server.data.threads.size(), "cookie", wang);

		ForumDetailActivity board = board("互联网观察");
		waitFor(shows(board, "社员投稿"));
		// Newest first, the first page reaches down to "社长的第4篇" but stops before "社长的第3篇".
		assertTrue(texts(board).contains("社长的第4篇"));
		assertFalse(texts(board).contains("社长的第3篇"));
		// The ad view must exist before "查看更多" is clicked.
		waitFor(() -> texts(board) != null && board.findViewById(R.id.iv_forum_detail_item_ad) != null);
		click(board, "查看更多");
		waitFor(shows(board, "社长的第1篇"));

		// The "j" tab shows only the promoted post, so the owner's posts drop out.
		click(board, R.id.tv_forum_detail_j_dynamic);
		waitFor(() -> !texts(board).contains("社长的第2篇"));
		assertTrue(texts(board).contains("社员投稿"));
		// The "s" tab shows the owner's posts and not the member's.
		click(board, R.id.tv_forum_detail_s_dynamic);
		waitFor(shows(board, "社长的第6篇"));
		assertFalse(texts(board).contains("社员投稿"));

		click(board, R.id.tv_forum_detail_all_dynamic);
		waitFor(shows(board, "社员投稿"));
		// A thread published while the board is open raises a "1条动态更新" banner. Clicking it reloads
		// the list, bringing in the new thread.
		publish(wang, "互联网观察", "刚刚发布");
		waitFor(shows(board, "1条动态更新"));
		click(board, "1条动态更新");
		waitFor(shows(board, "刚刚发布"));
	}

	@Test
	public void aBoardsProfileAndItsSpecialTopic() throws Exception {
		publish(loginAs("wang@garlelia.example", "wang123"), "互联网观察", "年终总结");
		ForumDetailActivity board = board("互联网观察");
		waitFor(shows(board, "年度盘点"));
		// The header icon opens the board's profile, which shows its description and the owner's
		// name.
		board.findViewById(R.id.header_icon).performClick();
		AboutForumActivity about = next(board, AboutForumActivity.class);
		waitFor(shows(about, "关注互联网行业的每一次变化"));
		assertTrue(String.join(" ", texts(about)).contains("老王"));

		click(board, "年度盘点");
		StopicListActivity topic = next(board, StopicListActivity.class);
		waitFor(shows(topic, "回顾这一年互联网的大事"));
		waitFor(shows(topic, "这一年的十件大事"));
		click(topic, "这一年的十件大事");
		PostDetailActivity post = next(topic, PostDetailActivity.class);
		waitFor(shows(post, "这一年的十件大事"));
	}

	@Test
	public void applyToBecomeTheBoardsEditor() throws Exception {
		publish(loginAs("wang@garlelia.example", "wang123"), "互联网观察", "招小编");
		String reader = loggedIn("读者").getString("garlelia_auth");
		call("thread&subscribe", "fid", "" + fid("互联网观察"), "cookie", reader);
		ForumDetailActivity board = board("互联网观察");
		waitFor(shows(board, "我要当小编"));
		click(board, "我要当小编");
		// The apply screen is started for a result, so its intent is taken from the for-result
		// queue and launched by hand.
		Intent apply = shadowOf(board).getNextStartedActivityForResult().intent;
		ToBeEditorActivity toBeEditor = start(ToBeEditorActivity.class, apply);
		assertTrue(String.join(" ", texts(toBeEditor)).contains("老王"));
		click(toBeEditor, R.id.bt_activity_to_be_editor_apply);
		waitFor(toBeEditor::isFinishing);
		assertTrue(server.data.forumNamed("互联网观察").editors.contains(server.data.userNamed("读者").uid));
		// Forwarding the apply screen's result code with no data makes the board refresh, swapping
		// "我要当小编" for "小编".
		shadowOf(board).receiveResult(apply, shadowOf(toBeEditor).getResultCode(), null);
		waitFor(shows(board, "小编"));
		assertFalse(texts(board).contains("我要当小编"));
	}

	@Test
	public void shareFromABoardAndTheFirstUseGuides() throws Exception {
		// The first visit to the logged-out home opens its guide, and a click on the guide
		// finishes it. Board detail and user home do the same below.
		GuideUnLoginActivity unlogin = next(start(UnLoginHomeActivity.class), GuideUnLoginActivity.class);
		click(unlogin, R.id.ll_guide_un_login);
		assertTrue(unlogin.isFinishing());
		publish(loginAs("wang@garlelia.example", "wang123"), "数码控", "新手机评测");
		loggedIn("读者");
		ForumDetailActivity board = board("数码控");
		waitFor(shows(board, "新手机评测"));
		GuideForum2Activity guide = next(board, GuideForum2Activity.class);
		click(guide, R.id.ll_guide_forum2);
		assertTrue(guide.isFinishing());
		// A long press on a row starts a chooser. The real share intent is wrapped in
		// EXTRA_INTENT, and its text is "board：title".
		rowOf(board, "新手机评测").performLongClick();
		Intent chooser = shadowOf(board).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("数码控：新手机评测", share.getStringExtra(Intent.EXTRA_TEXT));

		GuideUserHomeActivity userHome = next(start(UserHomeActivity.class), GuideUserHomeActivity.class);
		click(userHome, R.id.ll_guide_user_home);
		assertTrue(userHome.isFinishing());
	}

	/** Long-presses the board's tile on the home and confirms “是否取消加入？”. */
	private static void leaveFromHome(UserHomeActivity home, String board) {
		// The list's long-click listener is invoked directly with the row and its position. Then
		// the positive button of the most recent AlertDialog is clicked; the reduce keeps the last
		// shown one.
		ListView list = (ListView) home.findViewById(R.id.userHomeList);
		list.getOnItemLongClickListener().onItemLongClick(list, rowOf(home, board), list.getPositionForView(rowOf(home, board)), 0);
		ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).reduce((a, b) -> b).map(d -> ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)).get().performClick();
	}

	/** The list row that shows the text. */
	private static View rowOf(Activity screen, String text) {
		texts(screen);
		// Only rows currently attached as list children are searched, and the first list and row
		// with a matching text wins.
		for (ListView list : lists(screen.getWindow().getDecorView())) {
			for (int i = 0; i < list.getChildCount(); i++) {
				if (texts(list.getChildAt(i)).contains(text)) {
					return list.getChildAt(i);
				}
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	/**
	 * Depth-first collection of every ListView under the view. The search does not descend into a
	 * ListView it has already found.
	 */
	private static java.util.List<ListView> lists(View view) {
		java.util.List<ListView> out = new java.util.ArrayList<ListView>();
		if (view instanceof ListView) {
			out.add((ListView) view);
		} else if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				out.addAll(lists(((android.view.ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}
}
