/*
 * Opens PostDetailActivity for a tapped row, passing the row's fid and tid as ints.
 */
package com.garlelia.android.activitys;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

/**
 * 打开文章
 */
class DigestItemClickListener implements AdapterView.OnItemClickListener {
	private final MyDigestActivity g;

	DigestItemClickListener(MyDigestActivity g) {
		this.g = g;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		// Rows that are not maps, including null items, are ignored. fid and tid must parse as
		// ints, or parseInt throws.
		if (item instanceof Map) {
			Map thread = (Map) item;
			g.startActivity(new Intent(g, PostDetailActivity.class).putExtra("fid", Integer.parseInt(thread.get("fid").toString()))
					.putExtra("tid", Integer.parseInt(thread.get("tid").toString())));
		}
	}
}
