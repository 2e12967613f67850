package com.garlelia.android.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlelia.android.activitys.ForumDetailActivity;
import com.garlelia.android.activitys.LoginActivity;
import com.garlelia.android.dynamicgrid.DynamicGridAdapter;

import java.util.List;
import java.util.Map;

/**
 * 实验版主页的精选社格子：点开精选社，长按退出它；空格子（没登录时）去登录
 */
class ForumGridAdapter extends BaseAdapter {
	private final MyHomePageTest t;
	private List<Map<String, Object>> data;

	ForumGridAdapter(Context context, MyHomePageTest t, List data, String type) {
		this.t = t;
		this.data = data;
	}

	List getData() {
		return data;
	}

	void setData(List data) {
		this.data = data;
	}

	/** 数据变了：格子重排 */
	void refreshItems() {
		notifyDataSetInvalidated();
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
		final Map<String, Object> forum = data.get(position);
		TextView view = new TextView(t);
		view.setText(forum.containsKey("name") ? forum.get("name").toString() : "加入精选社");
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				t.startActivity(forum.containsKey("fid") ? new Intent(t, ForumDetailActivity.class)
						.putExtra("fid", Integer.parseInt(forum.get("fid").toString())).putExtra("name", forum.get("name").toString())
						: new Intent(t, LoginActivity.class));
			}
		});
		view.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				if (forum.containsKey("fid")) {
					DynamicGridAdapter.confirmLeave(t, forum, new Runnable() {
						public void run() {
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
