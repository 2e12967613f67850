/*
 * Fills each row of a notice list from string-keyed maps, choosing the wording and the visible
 * views by the row's "pmtype" value. getView inflates messages_notice_item only when no recycled
 * row is offered and caches six views in a ViewHolder tag. On every call it then restores the
 * views some branches hide, loads "icon" through ImageCacheUtil and writes "dateline" before
 * branching. setData must supply the list before the list asks for a count, since getCount and
 * getView read data directly.
 */
package com.garlelia.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlelia.android.R;
import com.garlelia.android.utils.ImageCacheUtil;

import java.util.List;
import java.util.Map;

/**
 * @描述：“提醒”列表的Adapter
 */
public class NoticeMsgAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Row maps; each needs "icon", "dateline" and "pmtype", plus whatever keys its branch reads,
	 * such as "message", "forum_name", "fid" or "tid".
	 */
	List<Map<String, Object>> data;

	public NoticeMsgAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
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
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.messages_notice_item, null);
			holder = new ViewHolder();
			holder.fromUserView = (TextView) convertView
					.findViewById(R.id.tv_message_notice_forum_name);
			holder.messageView = (TextView) convertView
					.findViewById(R.id.tv_message_notice_message);
			holder.datelineView = (TextView) convertView
					.findViewById(R.id.tv_message_notice_dateline);
			holder.forum_icon = (ImageView) convertView
					.findViewById(R.id.iv_message_notice_avatar);

			holder.level = (TextView) convertView
					.findViewById(R.id.tv_message_notice_level);
			holder.ll_level = (LinearLayout) convertView
					.findViewById(R.id.ll_message_notice_level);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Map<String, Object> map = data.get(position);
		// 复用的行先恢复被其他类型隐藏的视图
		holder.messageView.setVisibility(View.VISIBLE);
		holder.fromUserView.setVisibility(View.VISIBLE);
		convertView.findViewById(R.id.iv_message_notice_icon).setVisibility(View.VISIBLE);

		// toString is called on "icon", so every row must carry that key.
		ImageCacheUtil.setImageView(map.get("icon").toString(),
				holder.forum_icon, context);
		holder.datelineView.setText(data.get(position).get("dateline")
				.toString());
		// pmtype 为5或6时是精品库
		if (data.get(position).get("pmtype").equals("5")
				|| data.get(position).get("pmtype").equals("6")) {
			// pmtype is matched with equals against string literals, so it must be stored as the
			// String "5" and not an Integer. The fidTex, tidTex and pmtypeTex views are not cached
			// and are looked up on each call; the String casts require those map values to be
			// strings or null.
			TextView fidTex = (TextView) convertView.findViewById(R.id.fidTex);
			TextView tidTex = (TextView) convertView.findViewById(R.id.tidTex);
			TextView pmtypeTex = (TextView) convertView
					.findViewById(R.id.pmtypeTex);

			tidTex.setText((String) data.get(position).get("tid"));

			fidTex.setText((String) data.get(position).get("fid"));
			pmtypeTex.setText((String) data.get(position).get("pmtype"));
			holder.fromUserView.setText(map.get("forum_name").toString());
			if (!(map.get("icon").toString()).equals("")) {
				ImageCacheUtil.setImageView(map.get("icon").toString(),
						holder.forum_icon, context);
			}
			String message = map.get("message").toString();

			// A message longer than 21 characters is cut to its first 21 plus "...", so a
			// 30-character message keeps characters 0–20. One of exactly 21 characters is shown
			// whole. "5" words it as the user's own submission, "6" as one the user recommended.
			if (message.length() > 21) {
				if (data.get(position).get("pmtype").equals("5")) {
					holder.messageView.setText("    您的投稿\""
							+ message.substring(0, 21) + "...\"进入了精品库。");
				} else {
					holder.messageView.setText("    您推荐的投稿\""
							+ message.substring(0, 21) + "...\"进入了精品库。");
				}
			} else {
				if (data.get(position).get("pmtype").equals("5")) {
					holder.messageView.setText("    您的投稿\"" + message
							+ "\"进入了精品库。");
				} else {
					holder.messageView.setText("    您推荐的投稿\"" + message
							+ "\"进入了精品库。");
				}
			}
		} else if (data.get(position).get("pmtype").equals("7")) {
			// For "7" the quoted message, ending in "。", goes into the level view instead of
			// messageView, and tidTex is left unset.
			TextView pmtypeTex = (TextView) convertView
					.findViewById(R.id.pmtypeTex);
			pmtypeTex.setText((String) data.get(position).get("pmtype"));
			TextView fidTex = (TextView) convertView.findViewById(R.id.fidTex);
			fidTex.setText((String) data.get(position).get("fid"));
			holder.fromUserView.setText(map.get("forum_name").toString());
			if (!(map.get("icon").toString()).equals("")) {
				ImageCacheUtil.setImageView(map.get("icon").toString(),
						holder.forum_icon, context);
			}
			holder.level.setText("\"" + map.get("message").toString() + "\"。");
		} else if ((data.get(position).get("pmtype").equals("0"))
				|| (data.get(position).get("pmtype").equals("1"))) {
			// For "0" or "1" the sender and message lines are hidden and only the level block
			// shows the raw message. The reset near the top of getView brings those lines back
			// when the row is reused.
			holder.messageView.setVisibility(View.GONE);
			holder.fromUserView.setVisibility(View.GONE);
			holder.ll_level.setVisibility(View.VISIBLE);
			TextView pmtypeTex = (TextView) convertView
					.findViewById(R.id.pmtypeTex);
			pmtypeTex.setText((String) data.get(position).get("pmtype"));
			holder.level.setText(map.get("message").toString());
		} else if (data.get(position).get("pmtype").equals("2")) {
			// For "2" the forum name and message are shown and the small notice icon is hidden.
			// Any other pmtype gets only the avatar and dateline.
			holder.fromUserView.setText(map.get("forum_name").toString());
			holder.messageView.setText(map.get("message").toString());
			ImageView iv_message_notice_icon = (ImageView) convertView
					.findViewById(R.id.iv_message_notice_icon);
			iv_message_notice_icon.setVisibility(View.GONE);
		}

		return convertView;
	}

	static class ViewHolder {

		private TextView fromUserView;
		private TextView messageView;
		private TextView datelineView;
		private ImageView forum_icon;
		private TextView level;
		private LinearLayout ll_level;

	}

}
