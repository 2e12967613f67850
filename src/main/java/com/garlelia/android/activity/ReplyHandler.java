/*
 * Runs on the main thread and applies results on the comment-reply screen: loaded comment data,
 * errors, the user's own reply, and a successful like. A sent reply is added locally and recorded
 * in preferences, so the topic screen can tell that a reply succeeded.
 */
package com.garlelia.android.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.garlelia.android.R;
import com.garlelia.android.adapter.ReplyDetailAdapter;
import com.garlelia.android.view.MyToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点评到达(what 1)、出错(what 2)、回复发出(what 3，记下给点评列表)、赞成功(what 4)
 */
class ReplyHandler extends Handler {
	private final ReplyToComment r;

	ReplyHandler(ReplyToComment r) {
		this.r = r;
	}

	@Override
	public void handleMessage(Message msg) {
		JSONObject json = (JSONObject) msg.obj;
		try {
			if (msg.what == 1) {
				r.onDataLoaded(json.getJSONObject("data"));
			} else if (msg.what == 2) {
				r.stopProgressDialog();
				// A null obj comes from a sender thread whose request threw.
				MyToast.makeText(r, json == null ? "网络不给力" : json.getString("errstr"), 0, 0).show();
			} else if (msg.what == 3) {
				MyToast.makeText(r, json.getString("errstr"), 1, 0).show();
				SharedPreferences account = r.getSharedPreferences("kaoderv3", Context.MODE_PRIVATE);
				Map<String, Object> mine = new HashMap<String, Object>();
				mine.put("uid", account.getString("uid", ""));
				mine.put("username", account.getString("username", ""));
				mine.put("avatar", account.getString("avatar", ""));
				// replyMode 2 addresses the reply to the chosen replier; any other mode addresses
				// it to the comment's author, as in the sender.
				mine.put("tousername", r.replyMode == 2 ? r.replyUser : r.authorName);
				mine.put("message", r.editText.getText().toString());
				mine.put("dateline", "刚刚");
				// With no replies loaded there is no list or adapter yet, so both are created here
				// before the first append.
				if (r.replyList == null) {
					r.replyList = new ArrayList();
					r.adapter = new ReplyDetailAdapter(r, r.replyList, "", r.authorName, r.forumName, r.fid);
					r.listView.setAdapter(r.adapter);
				}
				// The reply is added at the end, unlike new comments, which CommentsHandler puts
				// first.
				r.replyList.add(mine);
				r.adapter.notifyDataSetChanged();
				r.replyCount++;
				r.commentNumView.setText(r.replyCount + "条回复");
				r.replyNumButton.setText(" " + r.replyCount);
				r.editText.setText("");
				r.toggleInput(false);
				// The flag, reply id and new count are saved for the topic screen to read;
				// TopicReplyRefreshListener later resets the flag to false.
				account.edit().putBoolean("ReplyTo_Comment_Success", true).putInt("ReplyToComment_replyid", r.replyId)
						.putInt("replyCount", r.replyCount).commit();
			} else {
				// This is the what 4 branch; liked is set here so FavourClickListener refuses a
				// second like.
				MyToast.makeText(r, json.getString("errstr"), 1, 0).show();
				r.liked = true;
				r.favourButton.setText(" " + ++r.laudCount);
				r.favourIcon.setBackgroundResource(R.drawable.reply_like_24);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
