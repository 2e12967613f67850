/*
 * Chat adapter that draws each ChatEntity with a left layout for received messages and a right
 * layout for sent ones, then fills in the time, the text and the avatar.
 */
package com.garlelia.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlelia.android.R;
import com.garlelia.android.bean.ChatEntity;
import com.garlelia.android.utils.ImageCacheUtil;

import java.util.List;

/**
 * 私信对话：收到的消息在左，发出的在右
 */
public class PrivateLetterAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<ChatEntity> chatList;

	public PrivateLetterAdapter(Context context, List<ChatEntity> chatList) {
		this.context = context;
		this.chatList = chatList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return chatList.size();
	}

	@Override
	public Object getItem(int position) {
		return chatList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types keep each recycled view on the correct side for its entity.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Received messages are type 0 and sent ones type 1. getView inflates only when
		// convertView is null and otherwise trusts that the list handed back a view of this same
		// type.
		return chatList.get(position).isComeMsg() ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatEntity entity = chatList.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(entity.isComeMsg() ? R.layout.private_letter_item_left
					: R.layout.private_letter_item_right, null);
		}
		((TextView) convertView.findViewById(R.id.tv_private_letter_time)).setText(entity.getChatTime());
		((TextView) convertView.findViewById(R.id.tv_private_letter_content)).setText(entity.getContent());
		// The avatar is loaded through ImageCacheUtil with the adapter's context on every bind,
		// including recycled views.
		ImageCacheUtil.setImageView(entity.getAvatar(), (ImageView) convertView.findViewById(R.id.iv_private_letter_avatar), context);
		return convertView;
	}
}
