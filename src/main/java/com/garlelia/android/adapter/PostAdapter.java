/*
 * Adapter for replies to a topic. Each row shows avatar, name, time and a message with emoji, plus
 * a block for a quoted post when the item is of type referthread and an image when one is given.
 * Tapping the quoted block opens PostDetailActivity with this adapter's fid and the item's tid.
 */
package com.garlelia.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlelia.android.R;
import com.garlelia.android.activitys.PostDetailActivity;
import com.garlelia.android.emoji.EmojiParser;
import com.garlelia.android.util.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * 话题的回应：头像、名字、时间、正文，引用的投稿（点开），图片
 */
public class PostAdapter extends BaseAdapter {
	private final Context context;
	private final List<Map<String, Object>> data;
	/**
	 * fid is passed on to the detail page for every quoted post.
	 */
	private final int fid;

	public PostAdapter(Context context, List<Map<String, Object>> data, int fid, int topicId, boolean loggedIn, String type) {
		this.context = context;
		this.data = data;
		this.fid = fid;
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
		final Map<String, Object> item = data.get(position);
		// A new row is inflated on each call, so optional sections start from the layout defaults
		// and only ever need to be made visible.
		View row = LayoutInflater.from(context).inflate(R.layout.activity_topic_detail_item, null);
		// String.valueOf turns a missing value into "null", and that text is passed to the loader.
		ImageLoader.loadImage(String.valueOf(item.get("avatar")), (ImageView) row.findViewById(R.id.iv_topic_detail_item_avatar));
		((TextView) row.findViewById(R.id.tv_topic_detail_item_username)).setText(String.valueOf(item.get("username")));
		((TextView) row.findViewById(R.id.tv_topic_detail_item_dateline)).setText(String.valueOf(item.get("dateline")));
		((TextView) row.findViewById(R.id.tv_topic_detail_item_message)).setText(EmojiParser.getInstance().parseEmoji(context,
				String.valueOf(item.get("message")), 16, 1));
		// Only items whose type is "referthread" show the quoted-post block.
		if ("referthread".equals(item.get("type"))) {
			View source = row.findViewById(R.id.ll_topic_detail_item_source);
			source.setVisibility(View.VISIBLE);
			((TextView) row.findViewById(R.id.tv_topic_detail_item_source_subject)).setText(String.valueOf(item.get("subject")));
			((TextView) row.findViewById(R.id.tv_topic_detail_item_source_count)).setText(String.valueOf(item.get("threadposts")));
			source.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The tid is parsed from the item's string value.
					context.startActivity(new Intent(context, PostDetailActivity.class).putExtra("fid", fid)
							.putExtra("tid", Integer.parseInt(item.get("tid").toString())));
					((Activity) context).overridePendingTransition(R.layout.push_left_in, R.layout.push_left_out);
				}
			});
		}
		String image = String.valueOf(item.get("imagesrc"));
		// A missing imagesrc becomes "null" through String.valueOf, so both an empty string and
		// "null" mean there is no image.
		if (!image.equals("") && !image.equals("null")) {
			ImageView imageView = (ImageView) row.findViewById(R.id.iv_topic_detail_item_image);
			imageView.setVisibility(View.VISIBLE);
			ImageLoader.loadImage(image, imageView);
		}
		return row;
	}
}
