/*
 * Applies one page of post search results on the UI thread. Page 0 replaces the list and later
 * pages append to it. The keyword, hint text, empty view and load-more state are then refreshed
 * from the response.
 */
package com.garlelia.android.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.garlelia.android.utils.DataDealUtil;
import com.garlelia.android.view.MyToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索结果的一页：第一页换掉列表，之后的接在后面；没有结果时显示空视图
 */
class TrackbackHandler extends Handler {
	private final TrackbackPost k;

	TrackbackHandler(TrackbackPost k) {
		this.k = k;
	}

	@Override
	public void handleMessage(Message msg) {
		JSONObject json = (JSONObject) msg.obj;
		// Bottom loading is completed before any checks, so the footer stops loading even when the
		// response is an error.
		k.listView.onBottomComplete();
		try {
			if (json == null || json.getInt("errno") != 0) {
				// Both failure cases arrive here, so json == null is tested again to pick the
				// message.
				MyToast.makeText(k, json == null ? "网络不给力" : json.getString("errstr"), 0, 0).show();
				return;
			}
			JSONObject data = json.getJSONObject("data");
			if (k.page == 0) {
				k.items.clear();
			}
			k.items.addAll(DataDealUtil.JSONArrayToList(k, data.getJSONArray("thread")));
			k.pageCount = data.getInt("max_page");
			if (k.adapter == null) {
				k.adapter = new TrackbackAdapter(k);
				k.listView.setAdapter(k.adapter);
			}
			k.adapter.notifyDataSetChanged();
			// Records which keyword the shown results belong to.
			k.lastKeyword = k.keyword;
			k.hintView.setText("“" + k.keyword + "”相关的文章");
			k.emptyLayout.setVisibility(k.items.isEmpty() ? View.VISIBLE : View.GONE);
			// page is zero-based and max_page is a count. For example, page 0 of 3 gives 1 < 3, so
			// more remains; page 2 gives 3 < 3, which is false.
			k.listView.setHasMore(k.page + 1 < k.pageCount);
			k.setLoadStyle(k.page + 1 < k.pageCount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
