/*
 * Covers topics, comments and replies. A topic is started quoting a thread, a topic is replied to
 * with a thread found by search, an editor reports a topic that the president takes down, and a
 * comment is written, replied to and liked. A child screen's result is handed to its parent by
 * hand with receiveResult. That call takes the intent the parent started plus the result code and
 * intent the child set. The helpers seed board 互联网观察, make 小李 its editor, and pick choices in
 * dialogs.
 */
package com.garlelia.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlelia.android.AppTest;
import com.garlelia.android.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The other version's screens, part 2: topics, comments and replies, each started by its own intent. */
public class TopicsTest extends AppTest {

	private static Callable<Boolean> shows(final Activity screen, final String text) {
		// Joins all texts into one string, so a match may fall inside a longer text, unlike the
		// exact list match in the other test classes.
		return () -> String.join("\n", texts(screen)).contains(text);
	}

	/** Clicks the choice with that text in the dialog on top. */
	private static void choose(String text) {
		// Clicks the first touchable TextView in the latest dialog's content whose text equals
		// text exactly. If none matches, the test fails with an AssertionError.
		Dialog dialog = ShadowDialog.getLatestDialog();
		ViewGroup layout = (ViewGroup) dialog.findViewById(android.R.id.content);
		for (View v : layout.getTouchables()) {
			if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
				v.performClick();
				return;
			}
		}
		throw new AssertionError("the dialog has no " + text);
	}

	private int fid() throws Exception {
		return server.data.forumNamed("互联网观察").fid;
	}

	private int publish(String token, String title) throws Exception {
		return call("draftbox&publish", "cookie", token, "fid", "" + fid(), "title", title, "content", "<p>" + title + "</p>").getInt("tid");
	}

	/** 小李 joins the board and becomes its editor; logged in on the phone. */
	private String editor() throws Exception {
		// Logs in first so the phone holds 小李's token, then joins the board and becomes editor
		// through server calls.
		String li = loginAs("li@garlelia.example", "li123");
		call("thread&subscribe", "cookie", li, "fid", "" + fid());
		call("thread&beditor", "cookie", li, "fid", "" + fid());
		return li;
	}

	@Test
	public void startATopicQuotingAThreadAndSeeItInTheTopic() throws Exception {
		String li = editor();
		int tid = publish(li, "五年后的手机");
		Intent intent = new Intent().putExtra("type", "sendtopic").putExtra("fid", fid()).putExtra("tid", tid).putExtra("subject", "五年后的手机");
		SendReplyOrTopic send = start(SendReplyOrTopic.class, intent);
		type(send, R.id.et_send_reply_or_topic_content, "大家怎么看？");
		// Content without a title is refused with a toast, and no topic is created on the server.
		click(send, "发布");
		settle();
		assertEquals("标题不能为空", toast());
		assertTrue(server.data.topics.isEmpty());

		type(send, R.id.et_send_reply_or_topic_title, "手机会消失吗");
		click(send, "发布");
		// A successful publish opens TopicDetail, which shows the subject, the quoted thread, the
		// content and 0条回应.
		TopicDetail topic = next(send, TopicDetail.class);
		waitFor(shows(topic, "手机会消失吗"));
		assertTrue(texts(topic).contains("五年后的手机"));
		assertTrue(texts(topic).contains("大家怎么看？"));
		assertTrue(texts(topic).contains("0条回应"));
		assertEquals(tid, server.data.topics.get(1).tid);
	}

	@Test
	public void replyToATopicQuotingAnotherThread() throws Exception {
		String li = editor();
		int quoted = publish(li, "折叠屏评测");
		// topic&create with tid 0 makes a topic that quotes no thread; its id comes back under
		// data.topicid.
		int topicid = call("topic&create", "cookie", li, "fid", "" + fid(), "tid", "0", "subject", "手机会消失吗", "message", "聊聊")
				.getJSONObject("data").getInt("topicid");
		TopicDetail topic = start(TopicDetail.class, new Intent().putExtra("topicid", topicid).putExtra("fid", fid()));
		waitFor(shows(topic, "手机会消失吗"));
		click(topic, "回应");
		// For an editor, 回应 opens a choice dialog, and choosing 回应 there starts SendReplyOrTopic.
		choose("回应");
		Intent replyIntent = nextIntent(topic, SendReplyOrTopic.class);
		SendReplyOrTopic send = start(SendReplyOrTopic.class, replyIntent);
		click(send, "发布");
		settle();
		assertEquals("内容不能为空", toast());

		click(send, "引用文章");
		Intent searchIntent = nextIntent(send, TrackbackPost.class);
		TrackbackPost search = start(TrackbackPost.class, searchIntent);
		type(search, R.id.et_trackback_post_search, "折叠");
		click(search, "搜索");
		waitFor(shows(search, "折叠屏评测"));
		click(search, "折叠屏评测");
		// The search screen's result is handed to send by hand, using the intent send started it
		// with. The quoted title then shows on send.
		shadowOf(send).receiveResult(searchIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		assertTrue(texts(send).contains("折叠屏评测"));
		type(send, R.id.et_send_reply_or_topic_content, "手机不会消失");
		click(send, "发布");
		waitFor(() -> send.isFinishing());
		// The stored reply carries the quoted thread's tid.
		assertEquals(quoted, server.data.topicReplies.get(1).tid);

		// Passing send's result to topic must update its counts in place: one reply from one
		// participant.
		shadowOf(topic).receiveResult(replyIntent, shadowOf(send).getResultCode(), shadowOf(send).getResultIntent());
		assertTrue(texts(topic).contains("1条回应"));
		assertTrue(texts(topic).contains("1人参与"));
		assertTrue(texts(topic).contains("手机不会消失"));
		click(topic, "回应");
		choose("回应");
		replyIntent = nextIntent(topic, SendReplyOrTopic.class);
		SendReplyOrTopic second = start(SendReplyOrTopic.class, replyIntent);
		type(second, R.id.et_send_reply_or_topic_content, "再补充一句");
		click(second, "发布");
		waitFor(() -> second.isFinishing());
		shadowOf(topic).receiveResult(replyIntent, shadowOf(second).getResultCode(), shadowOf(second).getResultIntent());
		// A second reply by the same user raises the reply count to 2 but keeps participants at 1.
		// A freshly started TopicDetail confirms this from the server.
		assertTrue(texts(topic).contains("2条回应"));
		assertTrue(texts(topic).contains("1人参与"));
		TopicDetail again = start(TopicDetail.class, new Intent().putExtra("topicid", topicid).putExtra("fid", fid()));
		waitFor(shows(again, "手机不会消失"));
		assertTrue(texts(again).contains("1人参与"));

		// 不是小编的读者：先加入精选社，再点一次回应就能回应
		loggedIn("读者");
		TopicDetail asReader = start(TopicDetail.class, new Intent().putExtra("topicid", topicid).putExtra("fid", fid()));
		waitFor(shows(asReader, "手机会消失吗"));
		click(asReader, "回应");
		// button1 is the dialog's positive button. The test waits until the membership reaches the
		// server before clicking 回应 again.
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		waitFor(() -> server.data.forums.get(fid()).members.containsKey(server.data.userNamed("读者").uid));
		settle();
		click(asReader, "回应");
		choose("回应");
		nextIntent(asReader, SendReplyOrTopic.class);
	}

	@Test
	public void anEditorReportsATopicWhichItsPresidentTakesDown() throws Exception {
		String li = editor();
		int topicid = call("topic&create", "cookie", li, "fid", "" + fid(), "tid", "0", "subject", "手机会消失吗", "message", "聊聊")
				.getJSONObject("data").getInt("topicid");
		TopicDetail reported = start(TopicDetail.class, new Intent().putExtra("topicid", topicid).putExtra("fid", fid()));
		waitFor(shows(reported, "手机会消失吗"));
		click(reported, R.id.iv_topic_top_menu);
		choose("举报");
		// Reporting as 小李 adds that username to the topic's reports on the server.
		waitFor(() -> server.data.topics.get(topicid).reports.contains("小李"));

		loginAs("wang@garlelia.example", "wang123");
		TopicDetail topic = start(TopicDetail.class, new Intent().putExtra("topicid", topicid).putExtra("fid", fid()));
		waitFor(shows(topic, "手机会消失吗"));
		click(topic, R.id.iv_topic_top_menu);
		// As president, 老王's menu offers 下架, which then asks for 确定. The topic is marked down and
		// the screen finishes.
		choose("下架");
		choose("确定");
		waitFor(() -> topic.isFinishing());
		assertTrue(server.data.topics.get(topicid).down);
	}

	@Test
	public void commentOnAThread() throws Exception {
		String wang = loginAs("wang@garlelia.example", "wang123");
		int tid = publish(wang, "社长随笔");
		call("reply&replyone", "cookie", wang, "fid", "" + fid(), "tid", "" + tid, "message", "自己顶");
		loginAs("li@garlelia.example", "li123");
		CommentsList comments = start(CommentsList.class, new Intent().putExtra("fid", fid()).putExtra("tid", tid).putExtra("forumName", "互联网观察"));
		waitFor(shows(comments, "自己顶"));
		// The header names the thread as 专题 : title and counts the president's own reply as 1条回应.
		assertTrue(texts(comments).contains("专题 : 社长随笔"));
		assertTrue(texts(comments).contains("1条回应"));
		click(comments, R.id.bt_user_speak_send);
		settle();
		assertEquals("点评内容不能为空", toast());
		type(comments, R.id.et_user_speak_content, "写得好[赞]");
		click(comments, R.id.bt_user_speak_send);
		waitFor(shows(comments, "2条回应"));
		// The typed [赞] is shown as an emoji but reaches the server as the bracket code.
		assertTrue(texts(comments).contains("写得好\uD83D\uDC4D"));
		assertEquals("写得好[赞]", server.data.replies.get(2).message);
	}

	@Test
	public void replyToACommentAndLikeIt() throws Exception {
		String wang = loginAs("wang@garlelia.example", "wang123");
		int tid = publish(wang, "社长随笔");
		call("reply&replyone", "cookie", wang, "fid", "" + fid(), "tid", "" + tid, "message", "自己顶");
		loginAs("li@garlelia.example", "li123");
		ReplyToComment reply = start(ReplyToComment.class, new Intent().putExtra("fid", fid()).putExtra("tid", tid).putExtra("replyid", 1)
				.putExtra("username", "老王"));
		waitFor(shows(reply, "自己顶"));
		assertTrue(texts(reply).contains("社长随笔"));
		// Opening the reply screen must not raise the soft keyboard.
		assertFalse(shadowOf((android.view.inputmethod.InputMethodManager) context().getSystemService(android.content.Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
		click(reply, R.id.ll_reply_detail_favournum);
		// Liking adds one laud on the server. The counter text becomes " 1", with a leading space.
		waitFor(() -> server.data.replies.get(1).lauds.size() == 1);
		waitFor(() -> ((TextView) reply.findViewById(R.id.bt_reply_detail_favournum)).getText().toString().equals(" 1"));
		click(reply, R.id.bt_user_speak_send);
		settle();
		assertEquals("回复内容不能为空", toast());
		type(reply, R.id.et_user_speak_content, "谢谢社长");
		click(reply, R.id.bt_user_speak_send);
		waitFor(shows(reply, "1条回复"));
		// The reply is a child of reply 1 addressed to its author 老王. Success is also flagged as
		// ReplyTo_Comment_Success in the kaoderv3 preferences.
		assertEquals(1, server.data.replies.get(2).parentid);
		assertEquals(server.data.userNamed("老王").uid, server.data.replies.get(2).touid);
		assertTrue(context().getSharedPreferences("kaoderv3", 0).getBoolean("ReplyTo_Comment_Success", false));
	}
}
