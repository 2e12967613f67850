/*
 * Handles taps in the left column; what a tap means depends on the column's current loadMode. In
 * mode 0 a category row is stored, its name is saved to preferences and its featured groups load.
 * In any other mode a group row's fid is stored and its topics load on the right.
 */
package com.garlelia.android.activity;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

/**
 * 左栏：点分类看它的精选社，点精选社在右栏看它的动态
 */
class CategoryItemClickListener implements AdapterView.OnItemClickListener {
	private final ForumCategory f;

	CategoryItemClickListener(ForumCategory f) {
		this.f = f;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Map item = (Map) parent.getItemAtPosition(position);
		// The page counter is reset before either load, so the next fetch starts from page 1.
		f.pageNo = 1;
		if (f.loadMode == 0) {
			// cateid and fid are read with toString and parseInt, so a missing key or a
			// non-numeric value throws on the UI thread.
			f.categoryId = Integer.parseInt(item.get("cateid").toString());
			f.selectedName = item.get("name").toString();
			f.getSharedPreferences("kaoderv3", Context.MODE_PRIVATE).edit().putString("ForumCategorySelectedName", f.selectedName).commit();
			f.loadForums();
		} else {
			f.selectedId = f.selectedForumId = Integer.parseInt(item.get("fid").toString());
			f.loadTopics(f.selectedId);
		}
	}
}
