/*
 * Drives the two-pane category browser against the forum server. It seeds one board with eleven
 * threads, then walks from the top categories into a board, pages that board's thread list twice
 * and opens a thread. It then backs out one level at a time.
 */
package com.garlelia.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.garlelia.android.AppTest;
import com.garlelia.android.activitys.PostDetailActivity;

import java.util.concurrent.Callable;

import org.junit.Test;

/** The other version's two-pane category browser (part 3). */
public class CategoryTest extends AppTest {

	/**
	 * Built as a Callable so the screen's texts are read again on every check, not once when it is
	 * built.
	 */
	private static Callable<Boolean> shows(final Activity screen, final String text) {
		return () -> texts(screen).contains(text);
	}

	@Test
	public void walkCategoryBoardAndItsTopicsThenBackUp() throws Exception {
		String wang = loginAs("wang@garlelia.example", "wang123");
		int tid = call("draftbox&publish", "cookie", wang, "fid", "" + server.data.forumNamed("数码控").fid, "title", "相机评测", "content", "<p>好</p>")
				.getInt("tid");
		// These ten threads are newer than 相机评测. 数码新闻6 shows first, one 查看更多 brings in 数码新闻1, and
		// a second one brings in 相机评测.
		for (int i = 1; i <= 10; i++) {
			call("draftbox&publish", "cookie", wang, "fid", "" + server.data.forumNamed("数码控").fid, "title", "数码新闻" + i, "content", "<p>新</p>");
		}
		ForumCategory category = start(ForumCategory.class, new Intent());
		waitFor(shows(category, "科技"));
		waitFor(shows(category, "互联网观察"));
		assertFalse(texts(category).contains("返回"));

		click(category, "科技");
		waitFor(shows(category, "极客工坊"));
		assertTrue(texts(category).contains("返回"));
		assertFalse(texts(category).contains("人文"));
		click(category, "数码控");
		waitFor(shows(category, "数码新闻6"));
		click(category, "查看更多");
		waitFor(shows(category, "数码新闻1"));
		click(category, "查看更多");
		waitFor(shows(category, "相机评测"));
		// Paging must append rather than repeat, so 数码新闻1 appears exactly once after the second
		// page.
		assertEquals(1, texts(category).stream().filter("数码新闻1"::equals).count());
		click(category, "相机评测");
		assertEquals(tid, nextIntent(category, PostDetailActivity.class).getIntExtra("tid", 0));

		// The first back returns from the board to the top categories, where 人文 shows again. Only
		// the second back, at the top level, finishes the activity.
		category.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitFor(shows(category, "人文"));
		category.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(category.isFinishing());
	}
}
