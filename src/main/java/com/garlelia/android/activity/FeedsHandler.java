/*
 * Turns a feeds reply into one flat list by appending each group under data through NewFeedsList,
 * then replaces the list's adapter.
 */
package com.garlelia.android.activity;

import android.os.Handler;
import android.os.Message;

import com.garlelia.android.view.MyToast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新动态到达：每个分组依次接到列表后面
 */
class FeedsHandler extends Handler {
	private final NewFeedsList n;

	FeedsHandler(NewFeedsList n) {
		this.n = n;
	}

	@Override
	public void handleMessage(Message msg) {
		JSONObject json = (JSONObject) msg.obj;
		try {
			// Null means the request failed; a non-zero errno shows the server's errstr instead.
			if (json == null || json.getInt("errno") != 0) {
				MyToast.makeText(n, json == null ? "网络不给力" : json.getString("errstr"), 0, 0).show();
				return;
			}
			JSONObject data = json.getJSONObject("data");
			List list = new ArrayList();
			for (Iterator keys = data.keys(); keys.hasNext();) {
				n.appendFeedList(data, list, (String) keys.next());
			}
			// A new adapter is built on each reply, so earlier rows are replaced rather than kept.
			n.feedsAdapter = new FeedsAdapter(n, list);
			n.feedsListView.setAdapter(n.feedsAdapter);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
