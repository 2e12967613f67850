/*
 * Writes a thread on the contribute screen, picks a board and publishes. A title alone is refused
 * with a toast. Success is checked on the server's threads, including how the two typed lines
 * become two HTML paragraphs. The board screen must then list the new thread.
 */
package com.garlelia.android.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.garlelia.android.AppTest;
import com.garlelia.android.R;
import com.garlelia.android.activitys.ForumDetailActivity;

import org.junit.Test;

/** The other version's contribute screen (part 3): write, pick a board, publish. */
public class ContributeTest extends AppTest {

	@Test
	public void writeAThreadPublishItToABoardWhichListsIt() throws Exception {
		loginAs("wang@garlelia.example", "wang123");
		Contribute contribute = start(Contribute.class);
		type(contribute, R.id.et_edit_content_title, "相机评测");
		click(contribute, "下一步");
		settle();
		assertEquals("标题和内容不能为空", toast());
		type(contribute, R.id.et_edit_content_content, "第一段\n第二段");
		click(contribute, "下一步");
		waitFor(() -> texts(contribute).contains("数码控"));
		int before = server.data.threads.size();
		// The board is clicked twice, yet the screen must finish with exactly one thread added to
		// the server.
		click(contribute, "数码控");
		click(contribute, "数码控");
		waitFor(() -> contribute.isFinishing());
		settle();
		assertEquals(before + 1, server.data.threads.size());
		assertEquals("<p>第一段</p><p>第二段</p>", server.data.threads.get(2).content);

		int fid = server.data.forumNamed("数码控").fid;
		ForumDetailActivity board = start(ForumDetailActivity.class, new Intent().putExtra("fid", fid).putExtra("name", "数码控"));
		waitFor(() -> String.join("\n", texts(board)).contains("相机评测"));
	}
}
