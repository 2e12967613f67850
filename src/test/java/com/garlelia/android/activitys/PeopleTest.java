/*
 * Tests for people screens under Robolectric. They cover the own personal centre and its feed,
 * following and writing to another member, and a member's boards and posts with paging that
 * retries after a failure. They also cover the fans and follow lists, profile editing, and speak
 * messages with replies. Data is seeded through the server API, and follows, private messages and
 * profile fields are checked directly in server.data. The helper reused gets a list row through
 * view recycling, so a row's buttons can be checked after it is reused for another user.
 */
package com.garlelia.android.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.garlelia.android.AppTest;
import com.garlelia.android.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PeopleTest extends AppTest {

	private static Callable<Boolean> shows(final Activity screen, final String text) {
		return () -> String.join("\n", texts(screen)).contains(text);
	}

	/**
	 * Takes and consumes the next started activity and returns its short class name.
	 */
	private static String started(Activity screen) {
		return shadowOf(screen).getNextStartedActivity().getComponent().getShortClassName();
	}

	@Test
	public void myCentreShowsMyProfileAndMyFeedWhoseItemsOpen() throws Exception {
		String wang = loginAs("wang@garlelia.example", "wang123");
		int tid = call("draftbox&publish", "cookie", wang, "fid", "1", "title", "社长随笔", "content", "<p>随便写写</p>").getInt("tid");
		call("reply&replyone", "cookie", wang, "fid", "1", "tid", "" + tid, "message", "自己顶");
		// The centre of the logged-in owner shows the profile, the thread and the owner's own
		// reply. Each feed item is clicked in turn to check where it leads.
		MyPersonalCenterActivity centre = start(MyPersonalCenterActivity.class);
		waitFor(shows(centre, "自己顶"));
		assertTrue(texts(centre).contains("老王"));
		assertTrue(texts(centre).contains("性别:男"));
		click(centre, "随便写写");
		assertEquals(".activitys.PostDetailActivity", started(centre));
		click(centre, "自己顶");
		assertEquals(".activitys.ReplyDetailActivity", started(centre));
		click(centre, "欢迎来到互联网观察，有话请在这里说。");
		UserSpeakActivity speak = next(centre, UserSpeakActivity.class);
		waitFor(shows(speak, "欢迎来到互联网观察"));
		click(centre, "年度盘点");
		StopicListActivity topic = next(centre, StopicListActivity.class);
		waitFor(shows(topic, "回顾这一年互联网的大事"));
		click(centre, "互联网观察");
		assertEquals(".activitys.ForumDetailActivity", started(centre));
	}

	@Test
	public void followAndUnfollowAMemberAndWriteToHim() throws Exception {
		loggedIn("读者");
		// uid 1 is the seeded board owner, passed as a string extra.
		HisPersonalCenterActivity his = start(HisPersonalCenterActivity.class, new Intent().putExtra("uid", "1"));
		waitFor(shows(his, "加关注"));
		click(his, "加关注");
		waitFor(shows(his, "已关注"));
		// The server's follows map is keyed by the follower's uid and holds the uids they follow.
		assertTrue(server.data.follows.get(server.data.userNamed("读者").uid).contains(1));
		click(his, "已关注");
		waitFor(shows(his, "加关注"));
		assertFalse(server.data.follows.get(server.data.userNamed("读者").uid).contains(1));

		click(his, "写私信");
		PrivateLetterActivity letter = next(his, PrivateLetterActivity.class);
		type(letter, R.id.et_private_letter_content, "你好，社长");
		click(letter, R.id.bt_private_letter_send);
		waitFor(() -> server.data.pms.size() == 1);
		assertEquals(1, server.data.pms.get(0).to);

		// 只收互相关注者私信的人：可以关注，不能写私信
		server.data.users.get(1).allowpm = 1;
		HisPersonalCenterActivity strict = start(HisPersonalCenterActivity.class, new Intent().putExtra("uid", "1"));
		waitFor(shows(strict, "加关注"));
		assertFalse(texts(strict).contains("写私信"));
	}

	@Test
	public void hisBoardsAndPostsPageByPage() throws Exception {
		String wang = loginAs("wang@garlelia.example", "wang123");
		call("thread&subscribe", "cookie", wang, "fid", "" + server.data.forumNamed("书虫").fid);
		call("thread&subscribe", "cookie", wang, "fid", "" + server.data.forumNamed("背包客").fid);
		for (int i = 1; i <= 6; i++) {
			call("draftbox&publish", "cookie", wang, "fid", "1", "title", "随笔" + i, "content", "<p>第" + i + "篇</p>");
		}
		loggedIn("读者");
		MyForumActivity boards = start(MyForumActivity.class, new Intent().putExtra("uid", "1"));
		waitFor(shows(boards, "背包客"));
		// 没有取到第二页：再点查看更多时重新取第二页
		serverDown();
		click(boards, "查看更多");
		waitFor(shows(boards, "查看更多"));
		serverUp();
		assertFalse(texts(boards).contains("AI前沿"));
		click(boards, "查看更多");
		waitFor(shows(boards, "AI前沿"));
		assertTrue(texts(boards).contains("互联网观察"));

		MyThreadActivity posts = start(MyThreadActivity.class, new Intent().putExtra("uid", "1"));
		waitFor(shows(posts, "随笔6"));
		serverDown();
		click(posts, "查看更多");
		waitFor(shows(posts, "查看更多"));
		serverUp();
		assertFalse(String.join("", texts(posts)).contains("随笔1"));
		click(posts, "查看更多");
		waitFor(shows(posts, "随笔1"));
		click(posts, "随笔1");
		assertEquals(".activitys.PostDetailActivity", started(posts));
	}

	@Test
	public void followBackAFanAndUnfollowInTheLists() throws Exception {
		// The second loggedIn leaves the device logged in as "被关注的人". The first token is kept for
		// API calls as the fan.
		String fan = loggedIn("粉丝甲").getString("garlelia_auth");
		String me = loggedIn("被关注的人").getString("garlelia_auth");
		int myUid = server.data.userNamed("被关注的人").uid;
		int fanUid = server.data.userNamed("粉丝甲").uid;
		call("my&add_follow", "cookie", fan, "uid", "" + myUid);
		MyFansActivity fans = start(MyFansActivity.class);
		waitFor(shows(fans, "粉丝甲"));
		// "关注TA" follows the fan back, and the server then lists the fan among my follows.
		click(fans, "关注TA");
		waitFor(() -> toast().equals("关注成功"));
		assertTrue(server.data.follows.get(myUid).contains(fanUid));

		MyFollowActivity follows = start(MyFollowActivity.class);
		waitFor(shows(follows, "粉丝甲"));
		click(follows, "已关注");
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_cannel_subscribe_exit).performClick();
		waitFor(() -> !server.data.follows.get(myUid).contains(fanUid));

		// 老王的粉丝和关注里有我自己：我这一行没有按钮，这一行复用给别人时按钮又出现
		call("my&add_follow", "cookie", me, "uid", "1");
		call("my&add_follow", "cookie", fan, "uid", "1");
		// Logs uid 1 in through the API with the MD5 of the password, so the device stays logged
		// in as me.
		String wang = call("user&login", "email", "wang@garlelia.example", "password",
				com.garlelia.android.utils.ParamUtil.getMD5Str("wang123".getBytes())).getString("garlelia_auth");
		call("my&add_follow", "cookie", wang, "uid", "" + fanUid);
		call("my&add_follow", "cookie", wang, "uid", "" + myUid);
		MyFansActivity hisFans = start(MyFansActivity.class, new Intent().putExtra("uid", "1"));
		waitFor(shows(hisFans, "粉丝甲"));
		assertEquals(View.VISIBLE, reused(hisFans, R.id.xlv_my_fans_list, "被关注的人", "粉丝甲").findViewById(R.id.ll_my_fans_item).getVisibility());
		MyFollowActivity hisFollows = start(MyFollowActivity.class, new Intent().putExtra("uid", "1"));
		waitFor(shows(hisFollows, "粉丝甲"));
		assertEquals(View.VISIBLE, reused(hisFollows, R.id.xlv_my_follow_list, "被关注的人", "粉丝甲").findViewById(R.id.ll_my_follow_mutual).getVisibility());

		// 没有登录的人点关注：先去登录
		context().getSharedPreferences("kaoderv3", 0).edit().clear().commit();
		MyFansActivity asGuest = start(MyFansActivity.class, new Intent().putExtra("uid", "1"));
		waitFor(shows(asGuest, "粉丝甲"));
		click(asGuest, "关注TA");
		nextIntent(asGuest, LoginActivity.class);
		MyFollowActivity followsAsGuest = start(MyFollowActivity.class, new Intent().putExtra("uid", "1"));
		waitFor(shows(followsAsGuest, "粉丝甲"));
		click(followsAsGuest, "关注TA");
		nextIntent(followsAsGuest, LoginActivity.class);
	}

	/** The row of the list's first name, reused for the second name as the list does when it scrolls. */
	private static View reused(Activity screen, int list, String first, String second) {
		// The list's adapter wraps the data adapter behind its header and footer. Each item is a
		// map whose "name" entry is the user's name.
		android.widget.Adapter rows = ((android.widget.HeaderViewListAdapter) ((android.widget.ListView) screen.findViewById(list)).getAdapter()).getWrappedAdapter();
		int a = -1, b = -1;
		for (int i = 0; i < rows.getCount(); i++) {
			String name = ((java.util.Map<?, ?>) rows.getItem(i)).get("name").toString();
			// The last match for each name wins. A name that is not found leaves -1, and getView
			// with that position fails.
			a = name.equals(first) ? i : a;
			b = name.equals(second) ? i : b;
		}
		ViewGroup parent = (ViewGroup) screen.findViewById(list);
		// The row made for the first name is passed as convertView for the second, as the list
		// does when it scrolls.
		return rows.getView(b, rows.getView(a, null, parent), parent);
	}

	@Test
	public void editMyProfileAndSignature() throws Exception {
		loginAs("li@garlelia.example", "li123");
		MyPersonalCenterActivity centre = start(MyPersonalCenterActivity.class);
		waitFor(shows(centre, "小李"));
		click(centre, R.id.ib_center_head_edit);
		EditDatumActivity datum = next(centre, EditDatumActivity.class);
		((Spinner) datum.findViewById(R.id.sp_edit_datum_province)).setSelection(10);
		((Spinner) datum.findViewById(R.id.sp_edit_datum_industry)).setSelection(1);
		click(datum, R.id.tv_edit_datum_signature);
		Intent signatureIntent = shadowOf(datum).getNextStartedActivityForResult().intent;
		ModifySignatureActivity signature = start(ModifySignatureActivity.class, signatureIntent);
		type(signature, R.id.et_modify_signature_content, "爱读书的社长");
		click(signature, R.id.bt_modify_signature_commit);
		waitFor(signature::isFinishing);
		assertEquals("爱读书的社长", server.data.userNamed("小李").signature);
		// The signature screen's result is forwarded so the profile editor shows the new signature
		// before saving.
		shadowOf(datum).receiveResult(signatureIntent, shadowOf(signature).getResultCode(), shadowOf(signature).getResultIntent());
		assertTrue(texts(datum).contains("爱读书的社长"));
		click(datum, R.id.bt_edit_datum_save);
		waitFor(datum::isFinishing);
		assertEquals(10, server.data.userNamed("小李").provinceId);
		assertEquals(1, server.data.userNamed("小李").industryId);
		// Saving also stores the province name in the app's shared preferences.
		assertEquals("江苏", prefs("province"));

		MyPersonalCenterActivity again = start(MyPersonalCenterActivity.class);
		waitFor(shows(again, "地域:江苏"));
		assertTrue(texts(again).contains("行业:互联网"));
		assertTrue(texts(again).contains("简介:爱读书的社长"));
	}

	@Test
	public void aSpeakAndItsRepliesReadAndReply() throws Exception {
		String li = loginAs("li@garlelia.example", "li123");
		call("message&add", "cookie", li, "fid", "1", "pid", "1", "submid", "0", "touid", "1", "tousername", "老王", "message", "小李来报到");
		loggedIn("读者");
		// Opens the speak thread of board 1 for message 1.
		UserSpeakActivity speak = start(UserSpeakActivity.class, new Intent().putExtra("fid", 1).putExtra("message_id", 1));
		waitFor(shows(speak, "小李来报到"));
		type(speak, R.id.et_user_speak_content, "欢迎欢迎");
		click(speak, R.id.bt_user_speak_send);
		waitFor(shows(speak, "欢迎欢迎"));
		// With no message picked, the reply is the entry at index 3 and is addressed to uid 1.
		assertEquals(1, server.data.messages.get(3).touid);

		// Clicking a message makes the next reply go to that message's author, stored at index 4.
		click(speak, "小李来报到");
		type(speak, R.id.et_user_speak_content, "小李你好");
		click(speak, R.id.bt_user_speak_send);
		waitFor(shows(speak, "小李你好"));
		assertEquals(server.data.userNamed("小李").uid, server.data.messages.get(4).touid);
	}
}
