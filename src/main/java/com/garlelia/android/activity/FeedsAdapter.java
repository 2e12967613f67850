/*
 * Adapter over the flat feed list built by FeedsHandler; NewFeedsList fills each row and decides
 * how header rows and ordinary rows look.
 */
package com.garlelia.android.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlelia.android.R;

import java.util.List;
import java.util.Map;

/**
 * 新动态：每组的第一行带上日期
 */
class FeedsAdapter extends BaseAdapter {
	private final NewFeedsList n;
	private final List list;

	FeedsAdapter(NewFeedsList n, List list) {
		this.n = n;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call; convertView is not reused.
		View row = LayoutInflater.from(n).inflate(R.layout.activity_new_feeds_list_item, null);
		Map item = (Map) list.get(position);
		TextView subject = (TextView) row.findViewById(R.id.tv_new_feeds_list_subject);
		TextView count = (TextView) row.findViewById(R.id.tv_new_feeds_list_count);
		LinearLayout copage = (LinearLayout) row.findViewById(R.id.ll_new_feeds_list_copage);
		TextView recommend = (TextView) row.findViewById(R.id.tv_new_feeds_list_recommend);
		TextView tips = (TextView) row.findViewById(R.id.tv_new_feeds_list_recommendtips);
		LinearLayout recall = (LinearLayout) row.findViewById(R.id.ll_new_feeds_list_recall);
		subject.setText(n.buildRecommendText(item));
		// A row starts a group when it is first or its type differs from the row before it; for
		// example types a, a, b give headers at positions 0 and 2.
		if (position == 0 || !item.get("type").equals(((Map) list.get(position - 1)).get("type"))) {
			n.bindHeader(item, subject, count, copage, recommend, tips, recall);
		} else {
			// Ordinary rows hide the count view before NewFeedsList binds the rest of the row.
			count.setVisibility(View.GONE);
			n.bindItem(item, copage, recommend, tips, recall);
		}
		return row;
	}
}
