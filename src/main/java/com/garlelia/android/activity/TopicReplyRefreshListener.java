/*
 * Applies a refetched first page of topic replies after a reply has been sent.
 */
package com.garlelia.android.activity;

import android.content.Context;

import com.garlelia.android.utils.DataDealUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回复成功后重新取到的第一页回应：换掉列表
 */
class TopicReplyRefreshListener {
	private final TopicDetail t;

	TopicReplyRefreshListener(TopicDetail t) {
		this.t = t;
	}

	void onRefreshed(JSONObject json) throws JSONException {
		// The success flag saved by ReplyHandler is cleared first, so it is reset even when the
		// refresh is rejected.
		t.getSharedPreferences("kaoderv3", Context.MODE_PRIVATE).edit().putBoolean("ReplyTo_Comment_Success", false).commit();
		if (json.getInt("errno") != 0 || t.postAdapter == null) {
			return;
		}
		// The list is cleared and refilled in place, so the adapter keeps the same backing list.
		t.postItems.clear();
		t.postItems.addAll(DataDealUtil.JSONArrayToList(t, json.getJSONObject("data").getJSONArray("replylist")));
		t.postAdapter.notifyDataSetChanged();
	}
}
