/*
 * Binds a list of forum maps (name, cn_ustars, fid, icon, last_feed) into list rows, reusing views
 * through a ViewHolder kept in each row's tag, and labels each row's latest activity from the JSON
 * held in last_feed.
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
import com.garlelia.android.utils.ImageCacheUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyForumAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<Map<String, Object>> data;
	
	public MyForumAdapter() {
		super();
	}

	public MyForumAdapter(Context context, List<Map<String, Object>> data) {
		super();
		this.context = context;
		this.data = data;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Only replaces the reference; the caller must call notifyDataSetChanged.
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
		ViewHolder holder;
		// A view is inflated and its children looked up only for a new row; a reused row brings
		// its holder in the tag.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.activity_my_forum_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_my_forum_icon);
			holder.name = (TextView) convertView.findViewById(R.id.tv_my_forum_forumname);
			holder.cn_ustars = (TextView) convertView.findViewById(R.id.tv_my_forum_status);
			holder.last_feed = (TextView) convertView.findViewById(R.id.tv_my_forum_newtitle);
			holder.fid = (TextView) convertView.findViewById(R.id.tv_fid);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		//初始化
		JSONObject json;
		holder.name.setText(data.get(position).get("name").toString());
		holder.cn_ustars.setText(data.get(position).get("cn_ustars").toString());
		holder.fid.setText(data.get(position).get("fid").toString());
		ImageCacheUtil.setImageView(data.get(position).get("icon").toString(), holder.icon, context);
		// last_feed must be a String holding JSON, or the cast throws. Its type picks a prefix for
		// content: {"type":"digest","content":"X"} shows "新推荐:X". An unknown type, or a
		// JSONException that is only printed, leaves the text unchanged, which on a reused row is
		// the previous forum's feed.
		try {
			json =  new JSONObject((String) data.get(position).get("last_feed"));
			if (json.get("type").toString().equals("reply") ) {
				holder.last_feed.setText("新评论:"+json.get("content").toString());
			}else if (json.get("type").toString().equals("digest")) {
				holder.last_feed.setText("新推荐:"+json.get("content").toString());
			}else if (json.get("type").toString().equals("threadgrade") ) {
				holder.last_feed.setText("新精品:"+json.get("content").toString());
			}else if (json.get("type").toString().equals("stopic") ) {
				holder.last_feed.setText("新专题:"+json.get("content").toString());
			}else if (json.get("type").toString().equals("message") ) {
				holder.last_feed.setText("新发言:"+json.get("content").toString());
			}else if (json.get("type").toString().equals("post") ) {
				holder.last_feed.setText("新投稿:"+json.get("content").toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}
	
	/**
	 * Child views of one row, looked up once when the row is inflated.
	 */
	class ViewHolder {
		ImageView icon;
		TextView fid;
		TextView name;
		TextView cn_ustars;
		TextView last_feed;
	}

}
