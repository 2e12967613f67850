/*
 * Loads one page of the followed-users list in the background and merges it into
 * MyPersonalInformation on the UI thread. Pages count from 0 here and from 1 at the API. Each
 * success appends to loadedList, records the page and total counts, creates or refreshes the
 * adapter, and enables pull-to-load while pages remain.
 */
package com.garlelia.android.activity;

import android.os.AsyncTask;

import com.garlelia.android.appwidget.API;
import com.garlelia.android.appwidget.APIException;
import com.garlelia.android.utils.DataDealUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取我关注的人，一页（page 从 0 起）
 */
class UserInfoTask extends AsyncTask<Void, Void, JSONObject> {
	private final MyPersonalInformation p;
	private final int page;

	UserInfoTask(MyPersonalInformation p, int page) {
		this.p = p;
		this.page = page;
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		try {
			return new API(p).myFollow(page + 1);
		} catch (APIException e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(JSONObject json) {
		// Stops the load-more indicator first, so it also ends on errors.
		p.listView.stopLoadMore();
		try {
			if (json == null || json.getInt("errno") != 0) {
				p.showNetworkError();
				return;
			}
			JSONObject data = json.getJSONObject("data");
			if (p.loadedList == null) {
				p.loadedList = new ArrayList();
			}
			p.loadedList.addAll(DataDealUtil.JSONArrayToList(p, data.getJSONArray("follows_list")));
			p.totalPages = data.getInt("max_page");
			// For example, page 0 sets both loadedPages and currentPage to 1.
			p.loadedPages = page + 1;
			p.currentPage = page + 1;
			// If the merged list is still empty, the empty state is shown and no adapter is built.
			if (p.loadedList.isEmpty()) {
				p.showEmptyState();
			} else if (p.adapter == null) {
				p.adapter = new PersonalInfoAdapter(p, p.loadedList);
				p.listView.setAdapter(p.adapter);
			} else {
				p.adapter.notifyDataSetChanged();
			}
			// With max_page 3, currentPage 1 keeps pull-to-load on, and currentPage 3 turns it
			// off.
			p.listView.setPullLoadEnable(p.currentPage < p.totalPages);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
