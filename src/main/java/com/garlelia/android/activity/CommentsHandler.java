/*
 * Runs on the main thread and handles three kinds of result: a page of comments, an error, or the
 * user's own new comment. The first page creates the header, list and adapter, and later pages
 * append to them. A posted comment is added locally at the top, so the list updates without a
 * reload.
 */
package com.garlelia.android.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.garlelia.android.adapter.ReplyAdapter;
import com.garlelia.android.utils.DataDealUtil;
import com.garlelia.android.view.MyToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点评一页到达(what 1，arg1 为 1 时来自缓存)、出错(what 2)、自己的点评发出(what 3)
 */
class CommentsHandler extends Handler {
	private final CommentsList c;

	CommentsHandler(CommentsList c) {
		this.c = c;
	}

	@Override
	public void handleMessage(Message msg) {
		c.stopProgressDialog();
		JSONObject json = (JSONObject) msg.obj;
		try {
			if (msg.what == 2) {
				// A null obj comes from a failed request in the sender thread.
				MyToast.makeText(c, json == null ? "网络不给力" : json.getString("errstr"), 0, 0).show();
			} else if (msg.what == 3) {
				MyToast.makeText(c, json.getString("errstr"), 1, 0).show();
				SharedPreferences account = c.getSharedPreferences("kaoderv3", Context.MODE_PRIVATE);
				// The new row is built from the server's replyid and the account fields saved in
				// preferences; a missing field becomes an empty string.
				Map<String, Object> mine = new HashMap<String, Object>();
				mine.put("replyid", json.getString("replyid"));
				mine.put("uid", account.getString("uid", ""));
				mine.put("username", account.getString("username", ""));
				mine.put("avatar", account.getString("avatar", ""));
				// The text is read from the edit box before it is cleared below, so the cleared
				// box must not be emptied any earlier.
				mine.put("message", c.editText.getText().toString());
				mine.put("dateline", "刚刚");
				mine.put("replies", 0);
				// Index 0 puts the user's own comment above all loaded ones.
				c.dataList.add(0, mine);
				c.adapter.notifyDataSetChanged();
				c.replyCountView.setText(++c.replyCount + "条回应");
				c.editText.setText("");
				c.toggleKeyboard(false);
			} else {
				// A null adapter marks the first page, so the header and the backing list are
				// created only once.
				if (c.adapter == null) {
					c.showHeader(json);
					c.dataList = new ArrayList();
					c.adapter = new ReplyAdapter(c, c.dataList, c.forumId, c.topicId);
					c.listView.setAdapter(c.adapter);
				}
				c.dataList.addAll(DataDealUtil.JSONArrayToList(c, json.getJSONArray("data")));
				c.adapter.notifyDataSetChanged();
				c.lastPage = json.getInt("max_page");
				// For example, pageIndex 2 and max_page 2 turn off loading more, while pageIndex 1
				// and max_page 2 keep it on.
				c.listView.setHasMore(c.pageIndex < c.lastPage);
				c.listView.onBottomComplete();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
