/*
 * List adapter over draft maps, each of which needs id, title, content and dateline entries. The
 * caller swaps the list with setData or drops a row with remove. Neither method refreshes the
 * list, so the caller must call notifyDataSetChanged.
 */
package com.garlelia.android.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlelia.android.R;

import java.util.List;
import java.util.Map;

/**
 * 草稿箱列表
 */
public class DraftsAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Map<String, Object>> data;

	public DraftsAdapter(Context context, List<Map<String, Object>> data) {
		this.data = data;
		inflater = LayoutInflater.from(context);
	}

	public void setData(List<Map<String, Object>> data) {
		this.data = data;
	}

	public void remove(Object item) {
		// Removes by equality, so the argument is normally an object returned by getItem.
		data.remove(item);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are recycled, and every field is rewritten below, so no text from an earlier
			// row remains.
			convertView = inflater.inflate(R.layout.activity_drafts_item, null);
		}
		// Any missing key throws NullPointerException on its toString call.
		Map<String, Object> item = data.get(position);
		((TextView) convertView.findViewById(R.id.tv_id)).setText(item.get("id").toString());
		((TextView) convertView.findViewById(R.id.tv_drafts_title)).setText(item.get("title").toString());
		((TextView) convertView.findViewById(R.id.tv_drafts_content)).setText(Html.fromHtml(item.get("content").toString()).toString().trim());
		((TextView) convertView.findViewById(R.id.tv_drafts_dateline)).setText(item.get("dateline").toString());
		return convertView;
	}
}
