/*
 * Shows one comment per row from a list of string-keyed maps and, on tap, opens ReplyToComment for
 * that comment. The forum and topic ids given at construction are sent along with the tapped row's
 * replyid and username, so every row of one adapter points into the same topic.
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
import com.garlelia.android.activity.ReplyToComment;
import com.garlelia.android.emoji.EmojiParser;
import com.garlelia.android.utils.ImageCacheUtil;

import java.util.List;
import java.util.Map;

/**
 * 点评列表的行：点一行看这条点评和它的回复
 */
public class ReplyAdapter extends BaseAdapter {
	private final Activity context;
	private final List<Map<String, Object>> data;
	private final int fid, tid;

	public ReplyAdapter(Activity context, List<Map<String, Object>> data, int fid, int tid) {
		this.context = context;
		this.data = data;
		this.fid = fid;
		this.tid = tid;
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
		// A fresh row is inflated on every call and convertView is not reused, so each row gets
		// its own click listener bound to its own map.
		View row = context.getLayoutInflater().inflate(R.layout.activity_comments_list_item, null);
		// The avatar, username, message and dateline entries must be present in the map. The
		// message goes through EmojiParser, so [name] tokens show as face characters.
		ImageCacheUtil.setImageView(item.get("avatar").toString(), (ImageView) row.findViewById(R.id.iv_comments_list_avatar), context);
		((TextView) row.findViewById(R.id.tv_comments_list_name)).setText(item.get("username").toString());
		((TextView) row.findViewById(R.id.tv_comments_list_content)).setText(EmojiParser.getInstance().parseEmoji(context,
				item.get("message").toString(), 16, 1));
		((TextView) row.findViewById(R.id.tv_comments_list_dateline)).setText(item.get("dateline").toString());
		((TextView) row.findViewById(R.id.tv_comments_list_replies)).setText(item.get("replies") + "条回复");
		row.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// replyid is read back as text and parsed, so it has to be a decimal integer
				// string: "105" gives extra 105, and a non-numeric value throws
				// NumberFormatException on tap.
				Intent intent = new Intent(context, ReplyToComment.class).putExtra("fid", fid).putExtra("tid", tid)
						.putExtra("replyid", Integer.parseInt(item.get("replyid").toString())).putExtra("username", item.get("username").toString());
				context.startActivity(intent);
			}
		});
		return row;
	}
}
