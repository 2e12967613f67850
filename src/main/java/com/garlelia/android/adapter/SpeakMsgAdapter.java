package com.garlelia.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlelia.android.R;
import com.garlelia.android.utils.ImageCacheUtil;

import java.util.List;
import java.util.Map;

/**
 * 留言消息列表
 */
public class SpeakMsgAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<Map<String, Object>> data;

	public SpeakMsgAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Only swaps the list reference and does not call notifyDataSetChanged. It has to run before
	 * the adapter is attached, because getCount reads data.size().
	 */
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
			convertView = inflater.inflate(R.layout.messages_speak_item, null);
		}
		Map<String, Object> item = data.get(position);
		((TextView) convertView.findViewById(R.id.tv_message_speak_username)).setText(item.get("username").toString());
		((TextView) convertView.findViewById(R.id.tv_message_speak_forum_name)).setText(item.get("forum_name").toString());
		((TextView) convertView.findViewById(R.id.tv_message_speak_message)).setText(item.get("message").toString());
		((TextView) convertView.findViewById(R.id.tv_message_speak_dateline)).setText(item.get("dateline").toString());
		ImageCacheUtil.setImageView(item.get("avatar").toString(), (ImageView) convertView.findViewById(R.id.iv_message_speak_avatar), context);
		return convertView;
	}
}
