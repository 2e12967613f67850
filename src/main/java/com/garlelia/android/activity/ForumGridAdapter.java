/*
 * Grid adapter for the experimental home page that draws tiles the same way JoinedForumAdapter
 * does and adds leaving a forum by long press.
 */
package com.garlelia.android.activity;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garlelia.android.dynamicgrid.DynamicGridAdapter;

import java.util.List;
import java.util.Map;

/**
 * 实验版主页的精选社格子：同没登录时的格子，另外长按退出精选社
 */
class ForumGridAdapter extends JoinedForumAdapter {

	ForumGridAdapter(Context context, MyHomePageTest t, List data, String type) {
		super(context, null, data, type);
	}

	/**
	 * Swaps the backing list without notifying; call refreshItems afterwards to redraw the grid.
	 */
	void setData(List data) {
		this.data = data;
	}

	/** 数据变了：格子重排 */
	void refreshItems() {
		notifyDataSetInvalidated();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Map<String, Object> forum = data.get(position);
		View view = super.getView(position, convertView, parent);
		view.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				// Only tiles with a fid are forums; empty tiles ignore the long press, though
				// returning true still consumes it.
				if (forum.containsKey("fid")) {
					DynamicGridAdapter.confirmLeave((Activity) context, forum, new Runnable() {
						public void run() {
							// The callback given to confirmLeave drops this tile's map from data
							// and redraws the grid.
							data.remove(forum);
							notifyDataSetChanged();
						}
					});
				}
				return true;
			}
		});
		return view;
	}
}
