/*
 * Turns a list of personal-activity entries into list rows, choosing one of four row layouts from
 * each entry's "type" value: post, threadgrade and digest share one layout, while reply, message
 * and stopic each have their own. Row text comes from the entry map at that position in data. For
 * reply rows, the preview text comes instead from the "threadreply" array of the JSON object at
 * the same index in array, so the two lists must stay index-aligned. Tapping parts of a row starts
 * a detail or list activity with ids parsed from the entry, and every such launch uses the same
 * push-left transition.
 */
package com.garlelia.android.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlelia.android.R;
import com.garlelia.android.activitys.ForumDetailActivity;
import com.garlelia.android.activitys.PostDetailActivity;
import com.garlelia.android.activitys.ReplyDetailActivity;
import com.garlelia.android.activitys.StopicListActivity;
import com.garlelia.android.activitys.UserSpeakActivity;
import com.garlelia.android.utils.DataDealUtil;
import com.garlelia.android.utils.ImageCacheUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Keeps the entries, the matching raw JSON and the launching activity. The activity is needed to
 * inflate rows, to call startActivity, and to call overridePendingTransition.
 */
public class MyPersonalCenterAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private List<Map<String,Object>> data;
	private Activity context;
	private JSONArray array;
	/**
	 * Holds the type of the row most recently built by getView. It is overwritten at the start of
	 * every call, so it only describes the current position while that call runs.
	 */
	private String type;
	/**
	 * Leaves every field null. Only the three-argument constructor sets up data and the inflater
	 * that getCount and getView rely on.
	 */
	public MyPersonalCenterAdapter(){
		
	}
	/**
	 * data and array are expected to have the same length and order, because reply rows read array
	 * at the row's own position.
	 */
	public MyPersonalCenterAdapter(List<Map<String,Object>> data,Activity context,JSONArray array){
		this.data = data;
		this.context = context;
		this.array = array;
		inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		// The row count follows data only; the length of array is not consulted.
		return data.size();
	}
	@Override
	public Object getItem(int position) {
		return data.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id only identifies an entry while the list keeps
		// its order.
		return position;
	}
	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Every entry needs a non-null "type" value, because calling toString on a missing key
		// throws NullPointerException.
		type = data.get(position).get("type").toString();
		View postView = null;
		int postFlag = 0;
		View replyView = null;
		int replyFlag = 0;
		View messageView = null;
		int messageFlag = 0;
		View stopicView = null;
		int stopicFlag = 0;
		// The three recommendation-style types share one layout. They differ only in the label
		// text and, for threadgrade, a red label colour.
		if(type.equals("post") || type.equals("threadgrade") || type.equals("digest")){
			ViewHolder holder;
			if(postFlag == 0){
				postView = inflater.inflate(R.layout.activity_personal_center_recommend_item, null);
				holder = new ViewHolder();
				holder.type = (TextView) postView.findViewById(R.id.tv_center_item_type);
				holder.forumname = (TextView) postView.findViewById(R.id.tv_center_item_forumname);
				holder.subject = (TextView) postView.findViewById(R.id.tv_center_item_subject);
				holder.summary = (TextView) postView.findViewById(R.id.tv_center_item_summary);
				holder.dateline = (TextView) postView.findViewById(R.id.tv_center_item_dateline);
				holder.thumb1 = (ImageView) postView.findViewById(R.id.iv_center_item_thumb1);
				holder.thumb = (LinearLayout) postView.findViewById(R.id.ll_center_item_thumb);
				postView.setTag(holder);
			}else{
				holder = (ViewHolder) postView.getTag();
			}
			if(type.equals("post")){
				holder.type.setText("投稿");
			}else if(type.equals("threadgrade")){
				holder.type.setText("投稿进入精品库");
				holder.type.setTextColor(context.getResources().getColor(R.color.red));
			}else if(type.equals("digest")){
				holder.type.setText("推荐");
			}
			holder.forumname.setText(data.get(position).get("name").toString());
			holder.subject.setText(data.get(position).get("subject").toString());
			holder.dateline.setText(data.get(position).get("dateline").toString());
			// An empty summary string hides the summary view instead of leaving a blank line.
			if(data.get(position).get("summary").toString().equals("")){
				holder.summary.setVisibility(View.GONE);
			}else{
				holder.summary.setText(data.get(position).get("summary").toString());	
			}
			
			// One listener opens the post, keyed by fid and tid. Both must be numeric strings, or
			// parseInt throws NumberFormatException when the row is tapped. The listener is shared
			// by the subject, the summary and the thumbnail area.
			OnClickListener lis = new OnClickListener() {
								
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context,PostDetailActivity.class);
					intent.putExtra("fid", Integer.parseInt(data.get(position).get("fid").toString()));
					intent.putExtra("tid", Integer.parseInt(data.get(position).get("tid").toString()));
					context.startActivity(intent);
					context.overridePendingTransition(R.layout.push_left_in,R.layout.push_left_out);
				}
			};
			// The forum name opens the forum itself, passing only fid.
			holder.forumname.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,ForumDetailActivity.class);
					intent.putExtra("fid", Integer.parseInt(data.get(position).get("fid").toString()));
					context.startActivity(intent);
					context.overridePendingTransition(R.layout.push_left_in,R.layout.push_left_out);
				}
			});
			// With no thumbnail, the summary may use three lines. When a thumbnail is shown, it is
			// limited to two.
			if(data.get(position).get("thumb").toString().equals("")){
				holder.summary.setMaxLines(3);
				holder.thumb.setVisibility(View.GONE);
				holder.thumb.setOnClickListener(lis);
			}else{
				holder.summary.setMaxLines(2);
				holder.thumb.setVisibility(View.VISIBLE);
				// Loads the image at the thumb value into the first thumbnail view through the
				// app's image cache helper.
				ImageCacheUtil.setImageView(data.get(position).get("thumb").toString(), holder.thumb1,context);
			}
			holder.subject.setOnClickListener(lis);
			holder.summary.setOnClickListener(lis);
			// The row built in this branch is what the method returns, in place of the convertView
			// it was given.
			convertView = postView;
		}else if(type.equals("reply")){
			ViewHolder holder;
			if(replyFlag == 0){
				replyView = inflater.inflate(R.layout.activity_personal_center_reply_item, null);
				holder = new ViewHolder();
				holder.type = (TextView) replyView.findViewById(R.id.tv_center_reply_type);
				holder.forumname = (TextView) replyView.findViewById(R.id.tv_center_reply_forumname);
				holder.subject = (TextView) replyView.findViewById(R.id.tv_center_reply_subject);
				holder.summary = (TextView) replyView.findViewById(R.id.tv_center_reply_summary);
				holder.dateline = (TextView) replyView.findViewById(R.id.tv_center_reply_dateline);
				holder.thumb1 = (ImageView) replyView.findViewById(R.id.iv_center_reply_thumb1);
				holder.ll_subject = (LinearLayout) replyView.findViewById(R.id.ll_center_reply_subject);
				replyView.setTag(holder);
			}else{
				holder = (ViewHolder) replyView.getTag();
			}
			holder.type.setText("评论");
			holder.forumname.setText(data.get(position).get("name").toString());
			holder.subject.setText(data.get(position).get("subject").toString());
			holder.dateline.setText(data.get(position).get("dateline").toString());
			// The whole subject block opens the post, using the same fid and tid parse as post
			// rows.
			holder.ll_subject.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,PostDetailActivity.class);
					intent.putExtra("fid", Integer.parseInt(data.get(position).get("fid").toString()));
					intent.putExtra("tid", Integer.parseInt(data.get(position).get("tid").toString()));
					context.startActivity(intent);
					context.overridePendingTransition(R.layout.push_left_in,R.layout.push_left_out);
				}
			});
			holder.forumname.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,ForumDetailActivity.class);
					intent.putExtra("fid", Integer.parseInt(data.get(position).get("fid").toString()));
					context.startActivity(intent);
					context.overridePendingTransition(R.layout.push_left_in,R.layout.push_left_out);
				}
			});
			// The reply preview is read from the raw JSON at this row's position. A JSONException,
			// from a missing index or a missing "threadreply" key, is printed, and the summary
			// keeps whatever state the inflated layout gave it.
			try {
				JSONArray json = array.getJSONObject(position).getJSONArray("threadreply");
				final List<Map<String, Object>> list = DataDealUtil.JSONArrayToList(context,json);
				// Only the first converted reply is shown. A null or empty list hides the summary.
				if(list != null && list.size() != 0){
					holder.summary.setVisibility(View.VISIBLE);
					holder.summary.setText(list.get(0).get("message").toString());
					holder.summary.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,ReplyDetailActivity.class);
							intent.putExtra("fid", Integer.parseInt(data.get(position).get("fid").toString()));
							intent.putExtra("tid", Integer.parseInt(data.get(position).get("tid").toString()));
							// The reply screen gets the username from the first reply, but the
							// reply id from the entry's own reply_id value.
							intent.putExtra("username", list.get(0).get("username").toString());
							intent.putExtra("replyid", Integer.parseInt(data.get(position).get("reply_id").toString()));
							context.startActivity(intent);
							context.overridePendingTransition(R.layout.push_left_in,R.layout.push_left_out);
						}
					});
				}else{
					holder.summary.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Sizing runs opposite to post rows: without a thumbnail the subject gets two lines,
			// and with one it gets three.
			if(data.get(position).get("thumb").equals("")){
				holder.thumb1.setVisibility(View.GONE);
				holder.subject.setMaxLines(2);
			}else{
				holder.thumb1.setVisibility(View.VISIBLE);
				holder.subject.setMaxLines(3);
				ImageCacheUtil.setImageView(data.get(position).get("thumb").toString(), holder.thumb1,context);
			}
			convertView = replyView;
		}else if(type.equals("message")){
			ViewHolder holder;
			if(messageFlag == 0){
				messageView = inflater.inflate(R.layout.activity_personal_center_speak_item, null);
				holder = new ViewHolder();
				holder.type = (TextView) messageView.findViewById(R.id.tv_center_message_type);
				holder.forumname = (TextView) messageView.findViewById(R.id.tv_center_message_forumname);
				holder.message = (TextView) messageView.findViewById(R.id.tv_center_message_message);
				holder.dateline = (TextView) messageView.findViewById(R.id.tv_center_message_dateline);
				messageView.setTag(holder);
			}else{
				holder = (ViewHolder) messageView.getTag();
			}
			holder.type.setText("发言");
			holder.forumname.setText(data.get(position).get("name").toString());
			holder.message.setText(data.get(position).get("message").toString());
			holder.dateline.setText(data.get(position).get("dateline").toString());
			holder.forumname.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,ForumDetailActivity.class);
					intent.putExtra("fid", Integer.parseInt(data.get(position).get("fid").toString()));
					context.startActivity(intent);
					context.overridePendingTransition(R.layout.push_left_in,R.layout.push_left_out);
				}
			});
			holder.message.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,UserSpeakActivity.class);
					intent.putExtra("fid", Integer.parseInt(data.get(position).get("fid").toString()));
					intent.putExtra("message_id", Integer.parseInt(data.get(position).get("message_id").toString()));
					context.startActivity(intent);
					context.overridePendingTransition(R.layout.push_left_in,R.layout.push_left_out);
				}
			});
			convertView = messageView;
		}else if(type.equals("stopic")){
			ViewHolder holder;
			if(stopicFlag == 0){
				stopicView = inflater.inflate(R.layout.activity_personal_center_topic_item, null);
				holder = new ViewHolder();
				holder.type = (TextView) stopicView.findViewById(R.id.tv_center_stopic_type);
				holder.forumname = (TextView) stopicView.findViewById(R.id.tv_center_stopic_forumname);
				holder.stopic_name = (TextView) stopicView.findViewById(R.id.tv_center_stopic_name);
				holder.dateline = (TextView) stopicView.findViewById(R.id.tv_center_stopic_dateline);
				holder.icon = (ImageView) stopicView.findViewById(R.id.iv_center_stopic_icon);
				stopicView.setTag(holder);
			}else{
				holder = (ViewHolder) stopicView.getTag();
			}
			holder.type.setText("发布专题");
			holder.forumname.setText(data.get(position).get("name").toString());
			holder.stopic_name.setText(data.get(position).get("stopic_name").toString());
			holder.dateline.setText(data.get(position).get("dateline").toString());
			ImageCacheUtil.setImageView(data.get(position).get("icon").toString(), holder.icon,context);
			holder.forumname.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,ForumDetailActivity.class);
					intent.putExtra("fid", Integer.parseInt(data.get(position).get("fid").toString()));
					context.startActivity(intent);
					context.overridePendingTransition(R.layout.push_left_in,R.layout.push_left_out);
				}
			});
			OnClickListener lis = new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,StopicListActivity.class);
					intent.putExtra("fid", Integer.parseInt(data.get(position).get("fid").toString()));
					// The entry's stopic_id value is sent under the extra key "topicid", and it
					// must also be numeric.
					intent.putExtra("topicid", Integer.parseInt(data.get(position).get("stopic_id").toString()));
					context.startActivity(intent);
					context.overridePendingTransition(R.layout.push_left_in,R.layout.push_left_out);
				}
			};
			holder.stopic_name.setOnClickListener(lis);
			convertView = stopicView;
		}
		return convertView;
	}
	/**
	 * One holder class serves all four layouts. Each branch fills only the fields its own layout
	 * has and leaves the others null.
	 */
	static class ViewHolder{
		TextView type,forumname,stopic_name,subject,summary,
		dateline,message;
		LinearLayout thumb;
		ImageView thumb1,thumb2,thumb3,icon;
		LinearLayout ll_subject;
	}
}
