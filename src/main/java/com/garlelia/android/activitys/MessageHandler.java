/*
 * Main-thread receiver for MyMessageActivity's pages of articles. It replaces or extends the
 * shared items list, records pageIndex and whether more pages remain, then refreshes the adapter
 * and the empty view.
 */
package com.garlelia.android.activitys;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.garlelia.android.utils.DataDealUtil;
import com.garlelia.android.view.MyToast;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文章的一页到达：第一页换掉列表，之后的接在后面；一篇也没有时显示空视图
 */
class MessageHandler extends Handler {
	private final MyMessageActivity g;

	MessageHandler(MyMessageActivity g) {
		this.g = g;
	}

	@Override
	public void handleMessage(Message msg) {
		// The dialog, the refresh spinner and the load-more footer are all stopped before any
		// parsing, whatever the outcome.
		g.stopProgressDialog();
		g.swipeRefresh.setRefreshing(false);
		g.listView.stopLoadMore();
		JSONObject json = (JSONObject) msg.obj;
		try {
			if (json == null || json.getInt("errno") != 0) {
				MyToast.makeText(g, json == null ? "网络不给力" : json.getString("errstr"), 0, 0).show();
				return;
			}
			JSONObject data = json.getJSONObject("data");
			List page = DataDealUtil.JSONArrayToList(g, data.getJSONArray("thread_list"));
			// Page 1 comes from either a refresh or the first load, so the list is cleared first;
			// later pages are appended.
			if (msg.arg1 == 1) {
				g.resetList();
			}
			g.items.addAll(page);
			g.adapter.notifyDataSetChanged();
			g.pageIndex = msg.arg1;
			// For example, pageIndex 1 with max_page 1 gives hasMore false, so pull-to-load stays
			// off.
			g.hasMore = g.pageIndex < data.getInt("max_page");
			g.listView.setPullLoadEnable(g.hasMore);
			g.setEmptyView("还没有文章", "", 0);
			g.emptyView.setVisibility(g.items.isEmpty() ? View.VISIBLE : View.GONE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
