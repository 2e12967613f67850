package com.garlelia.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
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
 * Binds bookmarked threads to list rows. Each map must hold non-null forum_name, subject, thumb,
 * fid, tid and is_digest, because every value is read through toString().
 */
public class CollectAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> data;
	private LayoutInflater inflater;

	/**
	 * This constructor leaves context, data and inflater null. getCount and getView need all
	 * three, so use the two-argument constructor.
	 */
	public CollectAdapter() {
	}

	public CollectAdapter(Context context, List<Map<String, Object>> data) {
		this.context = context;
		this.data = data;
		this.inflater = LayoutInflater.from(this.context);
	}

	public void setData(List<Map<String, Object>> temp) {
		this.data = temp;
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
		// Ids are list positions, so they change whenever the list is reordered or replaced.
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.activity_collect_item,
					null);
			holder = new ViewHolder();
			holder.thumb = (ImageView) convertView
					.findViewById(R.id.iv_collect_thumb);
			holder.forum_name = (TextView) convertView
					.findViewById(R.id.tv_collect_name);
			holder.subject = (TextView) convertView
					.findViewById(R.id.tv_collect_subject);
			holder.fid = (TextView) convertView.findViewById(R.id.fid);
			holder.tid = (TextView) convertView.findViewById(R.id.tid);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.forum_name.setText(this.data.get(position).get("forum_name")
				.toString());

		String title = this.data.get(position).get("subject").toString().trim();
		// An empty thumb hides the image. Both branches set visibility and max lines because a
		// recycled row keeps the previous row's settings.
		if (this.data.get(position).get("thumb").toString().equals("")) {
			holder.thumb.setVisibility(View.GONE);
			holder.subject.setMaxLines(2);
			holder.subject.setMaxEms(40);
			// Titles over 35 chars are cut to 30 plus "...", so a 36-char title becomes 33 chars.
			// Titles of 31 to 35 chars stay whole.
			if (title.length() > 35) {
				title = title.substring(0, 30);
				title += "...";
			}
		} else {
			holder.thumb.setVisibility(View.VISIBLE);
			holder.subject.setMaxLines(3);
			ImageCacheUtil.setImageView(this.data.get(position).get("thumb")
					.toString(), holder.thumb, context);
			// With a thumbnail the limit is tighter: a 40-char title becomes its first 25 chars
			// plus "...", 28 in all.
			if (title.length() > 25) {
				title = title.substring(0, 25);
				title += "...";
			}
		}
		// This space stays in the text as a gap before the icon. The span below covers only the
		// space appended after it.
		title += " ";
		holder.fid.setText(this.data.get(position).get("fid").toString());
		holder.tid.setText(this.data.get(position).get("tid").toString());

		Drawable d = context.getResources().getDrawable(R.drawable.forum_detail_j_icon);
		// Only is_digest "1" picks the jing icon; any other value keeps the default icon.
		if (this.data.get(position).get("is_digest").toString().equals("1")) {
			d = context.getResources().getDrawable(R.drawable.forum_detail_jing_icon);
		}

		// ImageSpan draws within the drawable's bounds, which start empty, so without this no icon
		// is drawn.
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());

		// The trailing space is replaced by the digest icon
		SpannableString spannableString = new SpannableString(title + " ");
		spannableString.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BASELINE),
				spannableString.length() - 1, spannableString.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		holder.subject.setText(spannableString);

		return convertView;
	}

	class ViewHolder {
		ImageView thumb;
		TextView dateline;
		TextView forum_name;
		TextView subject;
		TextView fid;
		TextView tid;
	}

}
