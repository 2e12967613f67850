package com.garlelia.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlelia.android.R;
import com.garlelia.android.activitys.PostDetailActivity;
import com.garlelia.android.utils.ImageCacheUtil;

import java.util.List;
import java.util.Map;

/**
 * 专题中的投稿列表，点击打开投稿
 */
public class StopicListAdapter extends BaseAdapter {

	/**
	 * Has to be an Activity, because the click handler casts it to call overridePendingTransition.
	 */
	private Context context;
	private LayoutInflater inflater;
	private int fid;
	private List<Map<String, Object>> data;

	public StopicListAdapter(Context context, Handler handler, int fid) {
		this.context = context;
		this.fid = fid;
		inflater = LayoutInflater.from(context);
	}

	public void setData(List<Map<String, Object>> data) {
		this.data = data;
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
			convertView = inflater.inflate(R.layout.activity_stopic_list_item, null);
		}
		final Map<String, Object> item = data.get(position);
		((TextView) convertView.findViewById(R.id.tv_stopic_list_item_subject)).setText(item.get("subject").toString());
		((TextView) convertView.findViewById(R.id.tv_stopic_list_item_summary)).setText(item.get("summary").toString());
		((TextView) convertView.findViewById(R.id.tv_stopic_list_item_dateline)).setText(item.get("dateline").toString());
		ImageView thumb = (ImageView) convertView.findViewById(R.id.iv_stopic_list_item_thumb);
		// An empty thumb string hides the image with GONE so the text takes the space. Visibility
		// is set on every bind because a recycled row may carry the previous row's state.
		thumb.setVisibility(item.get("thumb").toString().equals("") ? View.GONE : View.VISIBLE);
		ImageCacheUtil.setImageView(item.get("thumb").toString(), thumb, context);
		// A new listener is set on each bind, so a recycled row opens the post of its current item
		// rather than the one it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PostDetailActivity.class);
				intent.putExtra("fid", fid);
				intent.putExtra("tid", Integer.parseInt(item.get("tid").toString()));
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(R.layout.push_left_in, R.layout.push_left_out);
			}
		});
		return convertView;
	}
}
