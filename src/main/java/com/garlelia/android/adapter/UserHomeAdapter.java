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
 * 个人首页：自己的精选社(hasForum=1)在最上，其后是加入的精选社；每行的 tag 为该行数据
 */
public class UserHomeAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<Map<String, Object>> data;

	public UserHomeAdapter(Context context, List<Map<String, Object>> data) {
		this.context = context;
		this.data = data;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the list and redraws, while removeItem edits the current list in place.
	 */
	public void refresh(List<Map<String, Object>> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	/**
	 * index is a position, since List.remove(int) is called; an out-of-range index throws
	 * IndexOutOfBoundsException.
	 */
	public void removeItem(int index) {
		data.remove(index);
		notifyDataSetChanged();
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
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Returns 0 or 1, which must stay below the count of 2 returned above.
		return isMyForum(data.get(position)) ? 0 : 1;
	}

	private boolean isMyForum(Map<String, Object> item) {
		return "1".equals(item.get("hasForum"));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, Object> item = data.get(position);
		if (isMyForum(item)) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_user_home_item1, null);
			}
			((TextView) convertView.findViewById(R.id.tv_userhome1_fid)).setText(item.get("fid").toString());
			((TextView) convertView.findViewById(R.id.tv_userhome1_name)).setText(item.get("name").toString());
			setNew((TextView) convertView.findViewById(R.id.tv_userhome1_feeds_add), "新动态", item.get("logoutfeeds"));
			setNew((TextView) convertView.findViewById(R.id.tv_userhome1_editor_add), "新小编", item.get("logoutdings"));
			setNew((TextView) convertView.findViewById(R.id.tv_userhome1_employee_add), "新社员", item.get("logoutusers"));
			ImageCacheUtil.setImageView(item.get("icon").toString(), (ImageView) convertView.findViewById(R.id.iv_userhome1_icon), context);
		} else {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_user_home_item2, null);
			}
			((TextView) convertView.findViewById(R.id.tv_userhome2_fid)).setText(item.get("fid").toString());
			((TextView) convertView.findViewById(R.id.tv_userhome2_name)).setText(item.get("name").toString());
			((TextView) convertView.findViewById(R.id.tv_userhome2_ustars)).setText(item.get("ustars").toString());
			((TextView) convertView.findViewById(R.id.tv_userhome2_news)).setText(item.get("news_title").toString());
			TextView feedsNum = (TextView) convertView.findViewById(R.id.tv_userhome2_feedsNum);
			String feeds = item.get("logoutfeeds").toString();
			feedsNum.setText(feeds);
			// Hidden when the count is "0" or empty; "5" shows the badge with 5.
			feedsNum.setVisibility(feeds.equals("0") || feeds.equals("") ? View.GONE : View.VISIBLE);
			ImageCacheUtil.setImageView(item.get("icon").toString(), (ImageView) convertView.findViewById(R.id.iv_userhome2_icon), context);
		}
		convertView.setTag(item);
		return convertView;
	}

	/** 新增数量，0 时不显示 */
	private void setNew(TextView view, String label, Object count) {
		// A missing count is treated as "0". With label 新动态 and count 3 the text is 新动态+3, while 0
		// or an empty value gives a single space.
		String n = count == null ? "0" : count.toString();
		view.setText(n.equals("0") || n.equals("") ? " " : label + "+" + n);
	}
}
