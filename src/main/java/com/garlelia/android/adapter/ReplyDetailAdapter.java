/*
 * Shows the replies under a comment, one styled line per row, worded differently when a reply is
 * addressed to the current user. getView reuses recycled rows through a ViewHolder tag and sets
 * the avatar and the uid and username fields. It then builds the full line and its prefixes for
 * ChangeTextColor. The no-argument constructor leaves inflater null, so getView needs one of the
 * other two constructors.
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
import com.garlelia.android.utils.ChangeTextColor;
import com.garlelia.android.utils.ImageCacheUtil;

import java.util.List;
import java.util.Map;

/**
 * @描述：针对“回复评论的列表"的适配器
 */

public class ReplyDetailAdapter extends BaseAdapter {

	private final String TAG = getClass().getSimpleName();

	// 上下文
	private Context context = null;
	// 要显示的数据
	private List<Map<String, Object>> data = null;

	private String myUsername;

	private boolean isEqual = false;

	private LayoutInflater inflater;

	private String message;
	private String message1;
	private String message2;
	private String message3;
	private String message4;

	public ReplyDetailAdapter() {
	}

	public ReplyDetailAdapter(Context context, List<Map<String, Object>> data,
			String myUsername) {
		this.data = data;
		this.context = context;
		this.myUsername = myUsername;
		inflater = LayoutInflater.from(context);
	}

	/** 点评的回复：回复点评者本人的行只写“回复：” */
	public ReplyDetailAdapter(Context context, List<Map<String, Object>> data, String uid, String authorName, String forumName, int fid) {
		// authorName becomes the name compared with each row's "tousername"; the other arguments
		// are not stored.
		this(context, data, authorName);
	}

	public List<Map<String, Object>> getData() {
		return data;
	}

	public void setData(List<Map<String, Object>> data) {
		this.data = data;
	}

	// 覆写来自父类的方法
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		final Map<String, Object> map = data.get(position);

		final ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.activity_user_speak_item2, null);
			viewHolder = new ViewHolder();
			convertView.setTag(viewHolder);

			viewHolder.avatar = (ImageView) convertView
					.findViewById(R.id.iv_user_speak_avatar);
			viewHolder.mid = (TextView) convertView.findViewById(R.id.midTex);
			viewHolder.submid = (TextView) convertView
					.findViewById(R.id.submidTex);
			viewHolder.pid = (TextView) convertView.findViewById(R.id.pidTex);

			viewHolder.touid = (TextView) convertView.findViewById(R.id.touid);
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.tv_user_speak_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		String imageUrl = (String) map.get("avatar");
		
		ImageCacheUtil.setImageView(imageUrl,viewHolder.avatar, context);

		viewHolder.avatar.setTag(imageUrl);

		viewHolder.touid.setText(map.get("uid").toString());
		viewHolder.mid.setText(map.get("username").toString());

		viewHolder.touid.setText("" + map.get("uid"));

		// Recomputed for every row before it is read; a row without "tousername" throws here.
		isEqual = map.get("tousername").toString().equals(myUsername);

		// The username, "name回复" and "name回复target" prefixes are handed to ChangeTextColor
		// together with the full lines.
		message1 = map.get("username").toString();// 用户名
		message2 = map.get("username") + "回复";
		message3 = map.get("username") + "回复"
				+ map.get("tousername");

		// Take user "a", target "b", message "hi" and dateline "d". A reply to me gives
		// "a回复:hi(d)" and "a回复：hi". A reply to someone else gives "a回复b：hi(d)" and "a回复b：hi".
		if (isEqual) {
			// 回复的是我
			message = map.get("username") + "回复:" + map.get("message") + "("
					+ (String) map.get("dateline") + ")";
			message4 = map.get("username") + "回复：" + map.get("message");
		} else {
			// 回复的是别人
			message4 = map.get("username") + "回复" + map.get("tousername")
					+ "：" + map.get("message");
			message = map.get("username") + "回复" + map.get("tousername") + "："
					+ map.get("message") + "(" + (String) map.get("dateline")
					+ ")";
		}

		// 加颜色
		ChangeTextColor.setMessageStyle(this.context, viewHolder.content,
				message, message1, message2, message3, message4, isEqual);

		return convertView;
	}

	// 私有ViewHolder内部类
	class ViewHolder {

		private ImageView avatar;
		private TextView username;
		private TextView tousername;
		private TextView message;
		private TextView dateline;
		private TextView content;

		// 隐藏
		private TextView mid;
		private TextView touid;
		private TextView pid;
		private TextView submid;

	}
}
