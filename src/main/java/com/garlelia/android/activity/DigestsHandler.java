/*
 * Receives a page from DigestsLoadThread, appends its user_list to the shared dataList, and
 * updates the adapter and paging.
 */
package com.garlelia.android.activity;

import android.os.Handler;
import android.os.Message;

import com.garlelia.android.utils.DataDealUtil;
import com.garlelia.android.view.MyToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐列表的一页到达
 */
class DigestsHandler extends Handler {
	private final DigestsList d;

	DigestsHandler(DigestsList d) {
		this.d = d;
	}

	@Override
	public void handleMessage(Message msg) {
		JSONObject json = (JSONObject) msg.obj;
		// Runs before the checks, so the load-more footer resets even when the page failed.
		d.listView.stopLoadMore();
		try {
			if (json == null || json.getInt("errno") != 0) {
				MyToast.makeText(d, json == null ? "网络不给力" : json.getString("errstr"), 0, 0).show();
				return;
			}
			JSONObject data = json.getJSONObject("data");
			d.dataList.addAll(DataDealUtil.JSONArrayToList(d, data.getJSONArray("user_list")));
			d.page++;
			if (d.adapter == null) {
				d.adapter = new DigestsAdapter(d, d.dataList);
				d.listView.setAdapter(d.adapter);
			} else {
				d.adapter.notifyDataSetChanged();
			}
			// page counts loaded pages: with max_page 3, load-more stays on after pages 1 and 2
			// and turns off once page reaches 3.
			d.listView.setPullLoadEnable(d.page < data.getInt("max_page"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
