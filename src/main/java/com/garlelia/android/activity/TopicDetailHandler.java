/*
 * Receives results posted by TopicDetail's background loaders and applies them on the UI thread. A
 * null result shows the network toast. For what 3 or 4, or any non-zero errno, it shows errstr
 * instead, styled as success when errno is 0. For what 1 it binds the topic, its joiners and the
 * ad. For what 2 it appends a page of replies and advances the paging state that
 * TopicScrollBottomListener checks.
 */
package com.garlelia.android.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.garlelia.android.adapter.PostAdapter;
import com.garlelia.android.utils.DataDealUtil;
import com.garlelia.android.view.MyToast;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 话题到达(what 1)、一页回应到达(what 2)、出错(what 3)、下架或举报的结果(what 4)
 */
class TopicDetailHandler extends Handler {
	private final TopicDetail t;

	TopicDetailHandler(TopicDetail t) {
		this.t = t;
	}

	@Override
	public void handleMessage(Message msg) {
		// Every message ends the progress dialog, whatever the outcome.
		t.stopProgressDialog();
		JSONObject json = (JSONObject) msg.obj;
		try {
			if (json == null) {
				MyToast.makeText(t, "网络不给力", 0, 0).show();
			} else if (msg.what >= 3 || json.getInt("errno") != 0) {
				boolean done = json.getInt("errno") == 0;
				MyToast.makeText(t, json.getString("errstr"), done ? 1 : 0, 0).show();
				// Only a successful take-down (what 4, arg1 1) leaves the screen. A report sends
				// arg1 0 and just toasts.
				if (done && msg.what == 4 && msg.arg1 == 1) {
					t.finish();
				}
			} else if (msg.what == 1) {
				t.bindTopic(json);
				t.showJoinAvatars(json);
				if (json.has("advertisement")) {
					// Cover and link are copied into topicData; linkurl is what
					// TopicAdClickListener opens.
					t.topicData.put("coversrc", json.getJSONObject("advertisement").getString("url"));
					t.topicData.put("linkurl", json.getJSONObject("advertisement").getString("linkurl"));
				}
				t.showAdvertisement();
			} else {
				JSONObject data = json.getJSONObject("data");
				List<Map<String, Object>> page = DataDealUtil.JSONArrayToList(t, data.getJSONArray("replylist"));
				t.postItems.addAll(page);
				// The adapter is built from postItems on the first page. Later pages are appended
				// to postItems and the adapter is notified.
				if (t.postAdapter == null) {
					t.postAdapter = new PostAdapter(t, t.postItems, t.forumId, t.topicId, true, "topic");
					t.postList.setAdapter(t.postAdapter);
				} else {
					t.postAdapter.notifyDataSetChanged();
				}
				if (!page.isEmpty()) {
					// The last reply's replyid becomes the cursor TopicRepliesLoadRunnable sends
					// for the next page. An empty page keeps the old cursor.
					t.lastId = page.get(page.size() - 1).get("replyid").toString();
				}
				t.pageNum++;
				t.loadMore = data.getInt("more") == 1;
				// Clearing this guard lets the scroll-bottom listener ask for another page.
				t.loadingReplies = false;
				t.progressBar.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
