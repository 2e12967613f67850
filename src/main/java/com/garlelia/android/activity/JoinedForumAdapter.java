/*
 * Home grid adapter where each map in data is one tile: a forum tile opens its detail screen, and
 * an empty map shows a join prompt that leads to login.
 */
package com.garlelia.android.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlelia.android.activitys.ForumDetailActivity;
import com.garlelia.android.activitys.LoginActivity;

import java.util.List;
import java.util.Map;

/**
 * 主页的格子：精选社（点开），空的是“加入精选社”（去登录）
 */
class JoinedForumAdapter extends BaseAdapter {
	final Context context;
	/**
	 * Package-visible so ForumGridAdapter can replace the list and remove tiles from it.
	 */
	List<Map<String, Object>> data;

	JoinedForumAdapter(Context context, MyHomePage h, List data, String type) {
		this.context = context;
		this.data = data;
	}

	List getData() {
		return data;
	}

	/** 所有格子回到“加入精选社” */
	void reset() {
		// Clears each map in place, so the tile count stays the same and every tile turns into the
		// join prompt.
		for (Map<String, Object> tile : data) {
			tile.clear();
		}
		notifyDataSetChanged();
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
		final Map<String, Object> tile = data.get(position);
		// A new TextView is built on every call; convertView is not reused.
		TextView view = new TextView(context);
		view.setText(tile.containsKey("name") ? tile.get("name").toString() : "加入精选社");
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The fid key decides the target; a forum tile passes fid parsed as an int and its
				// name as text.
				context.startActivity(tile.containsKey("fid") ? new Intent(context, ForumDetailActivity.class)
						.putExtra("fid", Integer.parseInt(tile.get("fid").toString())).putExtra("name", tile.get("name").toString())
						: new Intent(context, LoginActivity.class));
			}
		});
		return view;
	}
}
