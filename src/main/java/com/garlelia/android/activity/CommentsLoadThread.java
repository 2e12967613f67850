/*
 * Background job that fetches one page of comments and posts it to the CommentsList handler: what
 * 1 when errno is 0, otherwise what 2.
 */
package com.garlelia.android.activity;

import android.os.Message;

import com.garlelia.android.appwidget.API;
import com.garlelia.android.appwidget.APIException;
import com.garlelia.android.utils.TextCacheUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取一页点评；第一页带上投稿的标题、点评数与是否精品（列表头用），并写入缓存
 */
class CommentsLoadThread implements Runnable {
	private final CommentsList c;
	private final int page;

	CommentsLoadThread(CommentsList c, int page) {
		this.c = c;
		this.page = page;
	}

	@Override
	public void run() {
		// what 2 marks failure; obj stays null if an exception is thrown, or holds the server's
		// reply when errno is non-zero.
		Message msg = c.handler.obtainMessage(2);
		try {
			API api = new API(c);
			JSONObject json = api.getComment(c.forumId, c.topicId, page, true);
			if (json.getInt("errno") == 0) {
				if (page == 1) {
					// Page 1 also merges the post's subject, reply count and digest flag into the
					// reply and caches the whole text by forum and topic; later pages do neither.
					JSONObject thread = api.getPostDetail(c.forumId, c.topicId, true).getJSONObject("data");
					json.put("subject", thread.getString("subject")).put("posts", thread.getInt("replies")).put("isgood",
							thread.getString("is_digest"));
					TextCacheUtil.writeAllComments(json.toString(), c.forumId, c.topicId);
				}
				msg.what = 1;
			}
			msg.obj = json;
		} catch (APIException e) {
			c.networkUtil.logError("APIException:" + e.getMessage());
		} catch (JSONException e) {
			c.networkUtil.logError("JSONException:" + e.getMessage());
		}
		msg.sendToTarget();
	}
}
