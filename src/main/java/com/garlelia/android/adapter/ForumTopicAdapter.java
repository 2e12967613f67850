/*
 * Adapter for a mixed list: rows that have a name key are drawn and opened as forums, and the rest
 * as posts. The list arrives later through setList and may be null, which shows as empty. Taps
 * open ForumDetailActivity or PostDetailActivity with a slide-in-from-left transition.
 */
package com.garlelia.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlelia.android.R;
import com.garlelia.android.activitys.ForumDetailActivity;
import com.garlelia.android.activitys.PostDetailActivity;
import com.garlelia.android.util.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * 社区分类右栏：推荐的精选社，或一个精选社的动态；点开精选社或投稿
 */
public class ForumTopicAdapter extends BaseAdapter {
	private final Activity context;
	private final ImageLoader imageLoader;
	private List<Map<String, Object>> list;

	public ForumTopicAdapter(Activity context, ImageLoader imageLoader) {
		this.context = context;
		this.imageLoader = imageLoader;
	}

	public void setList(List<Map<String, Object>> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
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
		final Map<String, Object> item = list.get(position);
		final boolean isForum = item.containsKey("name");
		// A new row is inflated on every call and convertView is not reused, so binding never
		// starts from an earlier row's state.
		View row = context.getLayoutInflater().inflate(R.layout.activity_forum_category_item, null);
		((TextView) row.findViewById(R.id.tv_forum_category_name)).setText(String.valueOf(item.get(isForum ? "name" : "subject")));
		((TextView) row.findViewById(R.id.tv_forum_category_intro)).setText(isForum ? "社长：" + item.get("modname") : item.get("username") + " " + item.get("dateline"));
		// Forums show their icon and posts show their thumb in the same ImageView.
		imageLoader.loadImage(String.valueOf(item.get(isForum ? "icon" : "thumb")), (ImageView) row.findViewById(R.id.iv_forum_category_icon));
		row.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// fid is parsed before the tid check, so even a post that won't open needs a
				// numeric fid.
				int fid = Integer.parseInt(item.get("fid").toString());
				// A post whose tid is "0" has nothing to open, so the tap is ignored.
				if (!isForum && item.get("tid").toString().equals("0")) {
					return;
				}
				Intent intent = isForum ? new Intent(context, ForumDetailActivity.class).putExtra("fid", fid).putExtra("name", item.get("name").toString())
						: new Intent(context, PostDetailActivity.class).putExtra("fid", fid).putExtra("tid", Integer.parseInt(item.get("tid").toString()));
				context.startActivity(intent);
				context.overridePendingTransition(R.layout.push_left_in, R.layout.push_left_out);
			}
		});
		return row;
	}
}
