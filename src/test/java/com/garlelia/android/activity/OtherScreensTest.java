/*
 * Starts each secondary screen on its own intent and checks it both on screen and in the server's
 * data. The screens covered are an advertisement page, another user's and one's own profile, the
 * messages tab host, recommended feeds, digest and superuser lists, and a board's progress and
 * statistics. Server state is seeded through call with actions such as draftbox&publish and
 * my&add_follow, and the helpers fid and publish shorten that seeding.
 */
package com.garlelia.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.garlelia.android.AppTest;
import com.garlelia.android.R;
import com.garlelia.android.activitys.ContactListActivity;
import com.garlelia.android.activitys.MessageSpeakActivity;
import com.garlelia.android.activitys.MyFansActivity;
import com.garlelia.android.activitys.MyForumActivity;
import com.garlelia.android.activitys.PostDetailActivity;
import com.garlelia.android.activitys.PrivateLetterActivity;

import java.util.concurrent.Callable;

import org.junit.Test;

/** The other version's screens, part 1: each started by its own intent. */
public class OtherScreensTest extends AppTest {

	/**
	 * Built as a Callable so the texts are read again on every evaluation.
	 */
	private static Callable<Boolean> shows(final Activity screen, final String text) {
		return () -> texts(screen).contains(text);
	}

	private int fid(String board) throws Exception {
		return server.data.forumNamed(board).fid;
	}

	/**
	 * Publishes as the user of the given token and returns the new thread id from the reply's tid.
	 * The body is the title plus 的正文, wrapped in a paragraph.
	 */
	private int publish(String token, int fid, String title) throws Exception {
		return call("draftbox&publish", "cookie", token, "fid", "" + fid, "title", title, "content", "<p>" + title + "的正文</p>").getInt("tid");
	}

	@Test
	public void advertisementShowsItsPageAndBackLeaves() throws Exception {
		Advertisement ad = start(Advertisement.class, new Intent().putExtra("url", "www.forum.example/adv/2"));
		assertEquals("http://www.forum.example/adv/2", shadowOf((WebView) ad.findViewById(R.id.webView)).getLastLoadedUrl());
		ad.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ad.isFinishing());
	}

	@Test
	public void hisInformationFollowsUnfollowsWritesAndOpensHisBoards() throws Exception {
		loggedIn("读者");
		int reader = server.data.userNamed("读者").uid;
		// uid goes in as a String extra. User 1 is 老王, whose name and board 互联网观察 must show.
		HisPersonalInformation his = start(HisPersonalInformation.class, new Intent().putExtra("uid", "1"));
		waitFor(shows(his, "老王"));
		assertTrue(texts(his).contains("互联网观察"));
		// Each click toggles the button between 关注 and 已关注. Each state is checked against the
		// reader's follow set on the server.
		click(his, "关注");
		waitFor(shows(his, "已关注"));
		assertTrue(server.data.follows.get(reader).contains(1));
		click(his, "已关注");
		waitFor(shows(his, "关注"));
		assertFalse(server.data.follows.get(reader).contains(1));
		click(his, "私信");
		// The letter screen receives the user as a serializable map under fromItem, and only its
		// username is checked.
		assertEquals("老王", ((java.util.Map<?, ?>) nextIntent(his, PrivateLetterActivity.class).getSerializableExtra("fromItem")).get("username"));
		click(his, "TA的精选社");
		assertEquals("1", nextIntent(his, MyForumActivity.class).getStringExtra("uid"));
	}

	@Test
	public void myInformationShowsMeAndWhomIFollowOrThatIFollowNobody() throws Exception {
		String wang = loginAs("wang@garlelia.example", "wang123");
		// With no follows, the screen shows the empty-state line and still shows the user's own
		// name.
		MyPersonalInformation nobody = start(MyPersonalInformation.class);
		waitFor(shows(nobody, "你还没有关注任何人"));
		assertTrue(texts(nobody).contains("老王"));

		call("my&add_follow", "cookie", wang, "uid", "" + server.data.userNamed("小李").uid);
		// This makes seven follows in all, more than the first page shows (five 已关注 rows), so 查看更多
		// has more to load.
		for (int i = 1; i <= 6; i++) {
			call("user&reg", "email", "fan" + i + "@mail.example", "username", "读者" + i, "password", "secret");
			call("my&add_follow", "cookie", wang, "uid", "" + server.data.userNamed("读者" + i).uid);
		}
		MyPersonalInformation me = start(MyPersonalInformation.class);
		Callable<Long> followed = () -> texts(me).stream().filter("已关注"::equals).count();
		waitFor(() -> followed.call() == 5);
		assertTrue(texts(me).contains("老王"));
		// 取消一个关注，查看更多之后这一行仍是“关注TA”
		click(me, "已关注");
		// Unfollowing asks for confirmation in a dialog, and its confirm button is pressed
		// directly.
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.bt_cannel_subscribe_exit).performClick();
		waitFor(shows(me, "关注TA"));
		click(me, "查看更多");
		// After paging, the unfollowed row must keep its 关注TA state while five 已关注 rows show
		// again.
		waitFor(() -> followed.call() == 5 && texts(me).contains("关注TA"));
		click(me, R.id.ll_my_personal_information_head_fans_num);
		nextIntent(me, MyFansActivity.class);
	}

	@Test
	public void myMessagesSwitchesTabsAndWritesALetter() throws Exception {
		loginAs("wang@garlelia.example", "wang123");
		// The from extra picks the tab selected on start: 0 shows the first indicator and 2 the
		// third.
		MyMessages messages = start(MyMessages.class, new Intent().putExtra("from", 0));
		assertEquals(View.VISIBLE, messages.indicator1.getVisibility());
		click(messages, R.id.tab4);
		assertEquals(View.VISIBLE, messages.indicator4.getVisibility());
		assertEquals(View.INVISIBLE, messages.indicator1.getVisibility());
		// Tabs are hosted as child activities of the local activity manager, and tab4 holds
		// MessageSpeakActivity.
		assertTrue(messages.getLocalActivityManager().getActivity("tab4") instanceof MessageSpeakActivity);
		click(messages, R.id.tv_messages_write_private);
		nextIntent(messages, ContactListActivity.class);
		MyMessages notices = start(MyMessages.class, new Intent().putExtra("from", 2));
		assertEquals(View.VISIBLE, notices.indicator3.getVisibility());
	}

	@Test
	public void newFeedsListMyRecommendedThreadsThatBecameDigests() throws Exception {
		String wang = loginAs("wang@garlelia.example", "wang123");
		int fid = fid("互联网观察");
		int tid = publish(wang, fid, "好文章");
		publish(wang, fid, "还没推荐");
		// Only the thread that is both dodigest-ed and levelled up must appear in the feed. 还没推荐
		// gets neither call.
		call("digest&dodigest", "cookie", wang, "tid", "" + tid);
		call("thread&levelup", "cookie", wang, "tid", "" + tid);
		NewFeedsList feeds = start(NewFeedsList.class, new Intent().putExtra("fid", fid));
		waitFor(shows(feeds, "好文章"));
		assertFalse(texts(feeds).contains("还没推荐"));
		click(feeds, "好文章");
		assertEquals(tid, nextIntent(feeds, PostDetailActivity.class).getIntExtra("tid", 0));
	}

	@Test
	public void digestsListWhoRecommendedAndTheBoardsSuperusers() throws Exception {
		String wang = loginAs("wang@garlelia.example", "wang123");
		int fid = fid("互联网观察");
		int tid = publish(wang, fid, "好文章");
		call("digest&dodigest", "cookie", wang, "tid", "" + tid);
		// type digest lists who recommended thread tid, and the digests extra shows up as the
		// header 1人推荐过.
		DigestsList recommended = start(DigestsList.class, new Intent().putExtra("type", "digest").putExtra("tid", tid).putExtra("digests", 1));
		waitFor(shows(recommended, "老王"));
		assertTrue(texts(recommended).contains("1人推荐过"));

		// Login is called directly with the MD5 of the password, and the returned garlelia_auth
		// serves as the cookie token.
		String li = call("user&login", "email", "li@garlelia.example", "password", com.garlelia.android.utils.ParamUtil.getMD5Str("li123".getBytes()))
				.getString("garlelia_auth");
		call("thread&subscribe", "cookie", li, "fid", "" + fid);
		call("thread&beditor", "cookie", li, "fid", "" + fid);
		// type superuser lists a board's superusers. Once 小李 joins and becomes editor, both 小李 and
		// 老王 are listed, and posts 2 shows as 2位牛人.
		DigestsList superusers = start(DigestsList.class, new Intent().putExtra("type", "superuser").putExtra("fid", fid).putExtra("posts", 2));
		waitFor(shows(superusers, "小李"));
		assertTrue(texts(superusers).contains("老王"));
		assertTrue(texts(superusers).contains("2位牛人"));
	}

	@Test
	public void upgradeProgressShowsMyProgressAndLeavesTheBoard() throws Exception {
		String wang = loginAs("wang@garlelia.example", "wang123");
		String li = loginAs("li@garlelia.example", "li123");
		int fid = fid("互联网观察");
		call("thread&subscribe", "cookie", li, "fid", "" + fid);
		// One of 小李's two threads is levelled up, which gives the 50% progress the screen must
		// show.
		call("thread&levelup", "cookie", wang, "tid", "" + publish(li, fid, "第一篇"));
		publish(li, fid, "第二篇");
		UpgradeProgress progress = start(UpgradeProgress.class, new Intent().putExtra("fid", fid).putExtra("forumName", "互联网观察"));
		waitFor(shows(progress, "50%"));
		assertTrue(texts(progress).contains("社员"));
		click(progress, "退出精选社");
		waitFor(() -> progress.isFinishing());
		// Leaving removes 小李 from the board's members on the server and stores the board name
		// under exit_forum_name.
		assertFalse(server.data.forums.get(fid).members.containsKey(server.data.userNamed("小李").uid));
		assertEquals("互联网观察", prefs("exit_forum_name"));
	}

	@Test
	public void boardStatisticsForItsPresidentOnly() throws Exception {
		String li = loginAs("li@garlelia.example", "li123");
		int fid = fid("互联网观察");
		call("thread&subscribe", "cookie", li, "fid", "" + fid);
		call("thread&beditor", "cookie", li, "fid", "" + fid);
		publish(li, fid, "小编的投稿");
		// type true asks for board statistics, which only the president may see. An editor gets a
		// toast and no member list.
		UpgradeProgress refused = start(UpgradeProgress.class, new Intent().putExtra("fid", fid).putExtra("type", true));
		settle();
		assertEquals("只有社长才能查看", toast());
		assertFalse(texts(refused).contains("小李"));

		loginAs("wang@garlelia.example", "wang123");
		// As 老王, the same intent lists members with counts. 小李 published one thread and has no
		// digests, which reads 投稿 1 · 精品 0.
		UpgradeProgress statistics = start(UpgradeProgress.class, new Intent().putExtra("fid", fid).putExtra("type", true));
		waitFor(shows(statistics, "小李"));
		assertTrue(texts(statistics).contains("投稿 1 · 精品 0"));
	}
}
