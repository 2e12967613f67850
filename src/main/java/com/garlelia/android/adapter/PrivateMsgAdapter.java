/*
 * Binds private-message maps to rows showing avatar, username, dateline and message, reusing a
 * recycled row when one is offered. setData must supply the list before use, because getCount and
 * getView read it directly.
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
import com.garlelia.android.utils.AsynImageLoader;
import com.garlelia.android.utils.ImageCacheUtil;

import java.util.List;
import java.util.Map;

/**
 * @描述：“私信”列表的Adapter
 */
public class PrivateMsgAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	List<Map<String, Object>> data;
	private AsynImageLoader asynImageLoader = null;

	public PrivateMsgAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		asynImageLoader = new AsynImageLoader();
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
		// Reuse skips only inflation; the four child views are looked up again on every call.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.messages_private_item, null);
		}
		// 布局视图元素
		ImageView avatar= (ImageView) convertView.findViewById(R.id.iv_message_private_avatar);
		TextView username = (TextView) convertView.findViewById(R.id.tv_message_private_username);
		TextView time = (TextView) convertView.findViewById(R.id.tv_message_private_dateline);
		TextView msgContent=(TextView) convertView.findViewById(R.id.tv_message_private_message);

		// 分别为4个视图元素赋值
		username.setText(data.get(position).get("username").toString());
		// "username", "dateline", "message" and "avatar" must all be present, since toString is
		// called on each.
		time.setText(data.get(position).get("dateline").toString());
		msgContent.setText(data.get(position).get("message").toString());
		// The row's map becomes the view's tag, so the row data can be read back from the view.
		convertView.setTag(data.get(position));

		String uri=data.get(position).get("avatar").toString();
		ImageCacheUtil.setImageView(uri, avatar,this.context);

		return convertView;
	}

}
