/*
 * Lists the search results held in TrackbackPost.items as two-line rows: the subject, then the
 * forum name with the comment count. Tapping a row stores that post's tid, subject and reply count
 * on TrackbackPost and returns the result.
 */
package com.garlelia.android.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Map;

/**
 * 搜到的投稿：点一篇就引用它
 */
class TrackbackAdapter extends BaseAdapter {
	private final TrackbackPost k;

	TrackbackAdapter(TrackbackPost k) {
		this.k = k;
	}

	@Override
	public int getCount() {
		return k.items.size();
	}

	@Override
	public Object getItem(int position) {
		return k.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, since rows have no stable id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Map item = (Map) k.items.get(position);
		// The second line joins forum_name and replies with " · " and the 条点评 suffix; for example,
		// 12 replies ends the line with "12条点评".
		View row = LayoutInflater.from(k).inflate(android.R.layout.simple_list_item_2, null);
		((TextView) row.findViewById(android.R.id.text1)).setText(item.get("subject").toString());
		((TextView) row.findViewById(android.R.id.text2)).setText(item.get("forum_name") + " · " + item.get("replies") + "条点评");
		row.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// tid must be numeric text, or parseInt throws.
				k.tid = Integer.parseInt(item.get("tid").toString());
				k.subject = item.get("subject").toString();
				k.replyCount = item.get("replies").toString();
				k.returnResult();
			}
		});
		return row;
	}
}
