/*
 * Tests for the article lists, run under Robolectric. Each test publishes threads through the test
 * server's API and opens a list screen. It then checks that picking a board narrows the list.
 * Clicking "按精选社查看" only queues an intent for MyForumActivity. The test completes the pick by
 * feeding a result back with receiveResult. That result comes from a real pick screen in the first
 * test and is built by hand in the second.
 */
package com.garlelia.android.activitys;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.garlelia.android.AppTest;

import java.util.concurrent.Callable;

import org.junit.Test;

/** The other version's article lists (part 3), started by their own intents, filtered by board. */
public class ArticlesTest extends AppTest {

	/**
	 * Joins every visible text with newlines before searching, so a title still matches inside a
	 * longer text view. It is returned as a Callable so waitFor can poll it until the screen
	 * catches up.
	 */
	private static Callable<Boolean> shows(final Activity screen, final String text) {
		return () -> String.join("\n", texts(screen)).contains(text);
	}

	/**
	 * The content is the title wrapped in a paragraph. The thread id is read from the "tid" field
	 * of the reply, which the first test passes on to "digest&dodigest".
	 */
	private int publish(String token, String board, String title) throws Exception {
		return call("draftbox&publish", "cookie", token, "fid", "" + server.data.forumNamed(board).fid, "title", title, "content", "<p>" + title + "</p>")
				.getInt("tid");
	}

	@Test
	public void myRecommendedArticlesFilteredByABoardPickedFromMine() throws Exception {
		String wang = loginAs("wang@garlelia.example", "wang123");
		call("digest&dodigest", "cookie", wang, "tid", "" + publish(wang, "互联网观察", "互联网周报"));
		call("digest&dodigest", "cookie", wang, "tid", "" + publish(wang, "数码控", "相机评测"));
		publish(wang, "数码控", "没推荐的");
		// An empty forumName starts the list unfiltered: both recommended threads must show, and
		// the unrecommended one must not.
		MyDigestActivity digests = start(MyDigestActivity.class, new Intent().putExtra("forumName", ""));
		waitFor(shows(digests, "相机评测"));
		assertTrue(shows(digests, "互联网周报").call());
		assertFalse(shows(digests, "没推荐的").call());

		click(digests, "按精选社查看");
		Intent pickIntent = nextIntent(digests, MyForumActivity.class);
		MyForumActivity pick = start(MyForumActivity.class, pickIntent);
		// Registering the digest screen as the caller lets the pick screen record a result code
		// and intent, which are forwarded to it below.
		shadowOf(pick).setCallingActivity(digests.getComponentName());
		waitFor(() -> texts(pick).contains("数码控"));
		click(pick, "数码控");
		shadowOf(digests).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		// This waits for the other board's thread to disappear, because the kept thread was
		// already showing before the filter and cannot signal the reload.
		waitFor(() -> !shows(digests, "互联网周报").call());
		assertTrue(shows(digests, "相机评测").call());
		click(digests, "全部");
		waitFor(shows(digests, "互联网周报"));
	}

	@Test
	public void hisArticlesFilteredByBoard() throws Exception {
		String wang = loginAs("wang@garlelia.example", "wang123");
		publish(wang, "互联网观察", "互联网周报");
		publish(wang, "数码控", "相机评测");
		loggedIn("读者");
		MyMessageActivity his = start(MyMessageActivity.class, new Intent().putExtra("uid", "1"));
		waitFor(shows(his, "相机评测"));
		assertTrue(texts(his).contains("TA的文章"));
		assertTrue(shows(his, "互联网周报").call());
		click(his, "按精选社查看");
		// The hand-built result carries the two extras a pick would return: the board's fid and
		// its name.
		shadowOf(his).receiveResult(nextIntent(his, MyForumActivity.class), com.garlelia.android.R.layout.activity_my_forum,
				new Intent().putExtra("fid", server.data.forumNamed("数码控").fid).putExtra("forumName", "数码控"));
		waitFor(() -> !shows(his, "互联网周报").call());
		assertTrue(shows(his, "相机评测").call());
	}
}
