/*
 * Binds a list of comment-message maps to rows of the messages_comment_item layout, showing the
 * commenter's name, time, text and avatar, plus either a thread thumbnail or the thread subject.
 * setData must supply the list before the list view asks for rows, because getCount reads it
 * directly. Each bind wires three click targets: the reply area opens ReplyDetailActivity, the
 * thread area opens PostDetailActivity and the avatar opens HisPersonalCenterActivity, each with
 * values parsed from that row's map. Every map value is read through toString, so each expected
 * key must be present and non-null.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlelia.android.R;
import com.garlelia.android.activitys.HisPersonalCenterActivity;
import com.garlelia.android.activitys.PostDetailActivity;
import com.garlelia.android.activitys.ReplyDetailActivity;
import com.garlelia.android.utils.AsynImageLoader;
import com.garlelia.android.utils.ImageCacheUtil;

import java.util.List;
import java.util.Map;

public class CommentMsgAdapter extends BaseAdapter {

	private Context context;
	private Activity activity;
	private LayoutInflater inflater;
	/**
	 * The caller's list itself is kept, so later changes to it show up on the next bind; it must
	 * be non-null before the list calls getCount.
	 */
	List<Map<String, Object>> data;
	/**
	 * Shared by all three click listeners; each click builds a fresh Intent here before starting
	 * its activity.
	 */
	private Intent intent;
	private int fid;
	private int uid;
	private int tid;
	private int replyid;
	private String username;
	private AsynImageLoader asynImageLoader = null;

	/**
	 * The context is used for inflation, image loading and starting activities; the activity only
	 * applies the slide transition after each start.
	 */
	public CommentMsgAdapter(Context context, Activity activity) {
		this.context = context;
		this.activity = activity;
		this.inflater = LayoutInflater.from(this.context);
		this.asynImageLoader = new AsynImageLoader();
	}

	public void setData(List<Map<String, Object>> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		return this.data.size();
	}

	@Override
	public Object getItem(int position) {
		return this.data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = this.inflater.inflate(
					R.layout.messages_comment_item, null);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView
					.findViewById(R.id.iv_messages_comment_avatar);
			holder.thumb = (ImageView) convertView
					.findViewById(R.id.iv_messages_comment_thumb);
			holder.username = (TextView) convertView
					.findViewById(R.id.tv_messages_comment_username);
			holder.subject = (TextView) convertView
					.findViewById(R.id.tv_messages_comment_subject);
			holder.time = (TextView) convertView
					.findViewById(R.id.tv_messages_comment_dateline);
			holder.msgContent = (TextView) convertView
					.findViewById(R.id.tv_messages_comment_message);
			holder.reply = (LinearLayout) convertView
					.findViewById(R.id.ll_messages_comment_reply);
			holder.thread = (LinearLayout) convertView
					.findViewById(R.id.ll_messages_comment_thread);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.username
				.setText(this.data.get(position).get("username").toString());
		holder.time.setText(this.data.get(position).get("dateline").toString());
		holder.msgContent.setText(this.data.get(position).get("message")
				.toString());
		String uri = this.data.get(position).get("modavatar").toString();
		ImageCacheUtil.setImageView(uri, holder.avatar, this.context);
		// An empty thumb string means the row has no image, so the subject shows instead; both
		// branches set both visibilities because a recycled row may still carry the other state.
		if (!this.data.get(position).get("thumb").toString().equals("")) {
			holder.thumb.setVisibility(View.VISIBLE);
			holder.subject.setVisibility(View.GONE);
			ImageCacheUtil.setImageView(this.data.get(position).get("thumb")
					.toString(), holder.thumb, this.context);
		} else {
			holder.thumb.setVisibility(View.GONE);
			holder.subject.setVisibility(View.VISIBLE);
			holder.subject.setText(this.data.get(position).get("subject")
					.toString());
		}
		// Listeners are set on every bind and replace those of the row's previous position; the
		// final position makes each listener read its own row's map at click time.
		holder.reply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				intent = new Intent(context, ReplyDetailActivity.class);
				// parseInt throws NumberFormatException if the stored value is not a plain integer
				// string.
				intent.putExtra("tid", Integer.parseInt(data.get(position)
						.get("tid").toString()));
				intent.putExtra("fid", Integer.parseInt(data.get(position)
						.get("fid").toString()));
				// A nested reply opens its top-level parent
				int parented = Integer.parseInt(data.get(position)
						.get("parentid").toString());
				// parentid 0 marks a top-level comment, which sends its own replyid; a parentid of
				// 57 sends 57 whatever replyid holds.
				if (parented == 0) {
					intent.putExtra("replyid", Integer.parseInt(data
							.get(position).get("replyid").toString()));
				} else {
					intent.putExtra("replyid", parented);
				}
				intent.putExtra("username", data.get(position).get("username")
						.toString());
				context.startActivity(intent);
				activity.overridePendingTransition(R.layout.push_left_in,
						R.layout.push_left_out);
			}
		});
		holder.thread.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				intent = new Intent(context, PostDetailActivity.class);
				intent.putExtra("tid", Integer.parseInt(data.get(position)
						.get("tid").toString()));
				intent.putExtra("fid", Integer.parseInt(data.get(position)
						.get("fid").toString()));
				context.startActivity(intent);
				activity.overridePendingTransition(R.layout.push_left_in,
						R.layout.push_left_out);
			}
		});
		holder.avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				intent = new Intent(context, HisPersonalCenterActivity.class);
				// Unlike the int ids sent to the other screens, uid is passed as a String extra.
				intent.putExtra("uid", data.get(position).get("uid").toString());
				context.startActivity(intent);
				activity.overridePendingTransition(R.layout.push_left_in,
						R.layout.push_left_out);
			}
		});
		// These fields are overwritten on every bind, so they hold the values of whichever row was
		// bound last, not of any particular row.
		fid = Integer.valueOf(this.data.get(position).get("fid").toString());
		uid = Integer.valueOf(this.data.get(position).get("uid").toString());
		tid = Integer.valueOf(this.data.get(position).get("tid").toString());
		replyid = Integer.valueOf(this.data.get(position).get("replyid")
				.toString());
		username = this.data.get(position).get("username").toString();
		return convertView;
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			}
		}
	};

	/**
	 * Caches one inflated row's child views; an instance is attached to each row as its tag.
	 */
	class ViewHolder {
		ImageView avatar;
		ImageView thumb;
		TextView username;
		TextView time;
		TextView subject;
		TextView msgContent;
		LinearLayout reply;
		LinearLayout thread;

	}
}
