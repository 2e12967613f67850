/*
 * Builds list rows for a user's threads from maps that must hold forum_name, dateline, fid, tid,
 * subject, thumb and is_digest. Recycled rows are reused through a holder stored as the row's tag.
 * The subject is shortened to a length that depends on whether a thumbnail is shown, then ends
 * with an inline icon whose drawable depends on is_digest. setData only swaps the list reference,
 * so the list view redraws only after the caller notifies the adapter's observers.
 */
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

public class MyThreadAdapter  extends BaseAdapter{
	private LayoutInflater inflater;
	private List<Map<String,Object>> data;
	private Context context;
	public MyThreadAdapter(){
		
	}
	/**
	 * The context serves both for inflation and for loading drawables in getView.
	 */
	public MyThreadAdapter(Context context,List<Map<String,Object>> data){
		this.context = context;
		this.data = data;
		inflater = LayoutInflater.from(context);
	}

	public void setData(List<Map<String,Object>> temp){
		data = temp;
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
	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means a fresh row, which is inflated and tagged with a new holder.
		// Otherwise the holder from the earlier inflation is reused and every field below is
		// rewritten.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.activity_my_thread_item, null);
			holder = new ViewHolder();
			holder.thumb = (ImageView) convertView.findViewById(R.id.iv_my_thread_thumb);
			holder.forum_name = (TextView) convertView.findViewById(R.id.tv_my_thread_name);
			holder.dateline = (TextView) convertView.findViewById(R.id.tv_my_thread_dateline);
			holder.subject = (TextView) convertView.findViewById(R.id.tv_my_thread_subject);
			holder.fid = (TextView) convertView.findViewById(R.id.tv_fid);
			holder.tid = (TextView) convertView.findViewById(R.id.tv_tid);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.forum_name.setText(data.get(position).get("forum_name").toString());
		holder.dateline.setText(data.get(position).get("dateline").toString());
		holder.fid.setText(data.get(position).get("fid").toString());
		holder.tid.setText(data.get(position).get("tid").toString());
		String subject = data.get(position).get("subject").toString().trim();
		// Without a thumbnail, a subject over 35 characters is cut to 30 and "..." is added, so a
		// 40-character subject becomes 33 characters.
		if(data.get(position).get("thumb").toString().equals("")){
			holder.thumb.setVisibility(View.GONE);
			holder.subject.setMaxLines(2);
			holder.subject.setMaxEms(40);
			if(subject.length()>35){
				subject = subject.substring(0,30);
				subject +="...";
			}
		}else{
			holder.thumb.setVisibility(View.VISIBLE);
			holder.subject.setMaxLines(3);
			holder.subject.setMaxEms(30);
			ImageCacheUtil.setImageView(data.get(position).get("thumb").toString(), holder.thumb,context);
			// With a thumbnail, the cut is at 25: a 30-character subject becomes 28 characters,
			// and one of exactly 25 is left whole.
			if(subject.length()>25){
				subject = subject.substring(0,25);
				subject +="...";
			}
		}
		// One space is added here and a second one in the SpannableString. The ImageSpan covers
		// only the last character, so the first space separates text from icon; for example, "abc"
		// becomes "abc  " with the icon over index 4.
		subject +=" ";
		Drawable d = context.getResources().getDrawable(R.drawable.forum_detail_j_icon);
		// An is_digest value of exactly "1" picks the digest icon; any other value keeps the plain
		// one.
		if(data.get(position).get("is_digest").toString().equals("1")){
			d = context.getResources().getDrawable(R.drawable.forum_detail_jing_icon);
		}
		// Drawables from getDrawable start with empty bounds, so without this call the ImageSpan
		// would have zero size.
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		SpannableString spannableString = new SpannableString(subject+" ");
		spannableString.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BASELINE), spannableString.length()-1, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);  
		holder.subject.setText(spannableString);
		return convertView;
	}
	/**
	 * Holds the row's views so that recycled rows skip the findViewById lookups.
	 */
	class ViewHolder{
		TextView forum_name,dateline,subject,fid,tid;
		ImageView thumb;
	}
}
