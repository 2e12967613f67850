/*
 * Adapter for a forum's activity feed, whose rows are maps keyed by type. Advertisement rows show
 * a banner image. All other rows show a type label, an author, a subject, a summary and an
 * optional thumbnail. Tapping a normal row opens the matching post, speech or topic screen, and a
 * long press opens the share panel. Tapping an ad opens its link and records the click through the
 * API on a background thread. setMod supplies the owner name and avatar that stopic and module
 * rows show in place of their own.
 */
package com.garlelia.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlelia.android.R;
import com.garlelia.android.activitys.ForumDetailActivity;
import com.garlelia.android.activitys.PostDetailActivity;
import com.garlelia.android.activitys.StopicListActivity;
import com.garlelia.android.activitys.UserSpeakActivity;
import com.garlelia.android.appwidget.API;
import com.garlelia.android.appwidget.APIException;
import com.garlelia.android.utils.ImageCacheUtil;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.List;
import java.util.Map;

/**
 * 精选社动态列表：投稿、点评、推荐、精品、发言、专题，以及列表中的广告
 */
public class ForumDetailAdapter extends BaseAdapter {

	private ForumDetailActivity activity;
	private LayoutInflater inflater;
	private List<Map<String, Object>> list;
	private int fid;
	/**
	 * Sent with each ad click report.
	 */
	private int provinceCount;
	private String modName;
	private String modAvatarUrl;
	/**
	 * Set through setBoolean and sent with ad click reports.
	 */
	private boolean isLogin;

	public ForumDetailAdapter(Context ctx, List<Map<String, Object>> list, Handler handler, int fid, View contentView,
			String username, ForumDetailActivity activity, int provinceCount) {
		this.activity = activity;
		this.list = list;
		this.fid = fid;
		this.provinceCount = provinceCount;
		inflater = LayoutInflater.from(ctx);
	}

	public void setMod(String modName, String modAvatarUrl) {
		this.modName = modName;
		this.modAvatarUrl = modAvatarUrl;
	}

	public void setBoolean(boolean isSubscribes, boolean isEditor, boolean isForumManage, boolean isLogin) {
		this.isLogin = isLogin;
	}

	public void setList(List<Map<String, Object>> list) {
		this.list = list;
	}

	public void setUstar(String ustar) {
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types, so a recycled ad view is never handed to a normal row or the other way
		// round. getView relies on this when it reuses convertView.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return "advertisement".equals(list.get(position).get("type")) ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Map<String, Object> item = list.get(position);
		// Every row needs a type entry; a missing one throws NullPointerException here.
		final String type = item.get("type").toString();
		if (type.equals("advertisement")) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_forum_detail_item_ad, null);
			}
			ImageCacheUtil.setImageView(item.get("url").toString(), (ImageView) convertView.findViewById(R.id.iv_forum_detail_item_ad), activity);
			// The listener is set again on each bind, so a recycled view acts on the current item.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickAdvertisement(item);
				}
			});
			return convertView;
		}
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_forum_detail_item, null);
		}
		// stopic and module entries are shown under the forum owner set by setMod, not the row's
		// username.
		boolean byMod = type.equals("stopic") || type.equals("module");
		((TextView) convertView.findViewById(R.id.tv_forum_detail_item_type)).setText(typeName(type));
		((TextView) convertView.findViewById(R.id.tv_forum_detail_item_username)).setText(byMod ? modName : item.get("username").toString());
		((TextView) convertView.findViewById(R.id.tv_forum_detail_item_dateline)).setText(item.get("dateline").toString());
		((TextView) convertView.findViewById(R.id.tv_forum_detail_item_subject)).setText(item.get("subject").toString());
		((TextView) convertView.findViewById(R.id.tv_forum_detail_item_summary)).setText(item.get("summary").toString());
		ImageCacheUtil.setImageView(byMod ? modAvatarUrl : item.get("avatar").toString(),
				(ImageView) convertView.findViewById(R.id.iv_forum_detail_item_avatar), activity);
		ImageView thumb = (ImageView) convertView.findViewById(R.id.iv_forum_detail_item_thumb);
		// An empty thumb hides the image, and the loader is still called with the empty url.
		thumb.setVisibility(item.get("thumb").toString().equals("") ? View.GONE : View.VISIBLE);
		ImageCacheUtil.setImageView(item.get("thumb").toString(), thumb, activity);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				open(type, item);
			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// 长按分享这条动态
				UMSocialService share = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
				// forum_name and subject are joined without toString, so a missing key appears as
				// the text null.
				share.setShareContent(item.get("forum_name") + "：" + item.get("subject"));
				share.openShare(activity, false);
				// Returning true consumes the long press, so the click listener does not also
				// fire.
				return true;
			}
		});
		return convertView;
	}

	/**
	 * Maps a type to its label; any type not listed, ordinary posts included, gets the default
	 * label.
	 */
	private static String typeName(String type) {
		if (type.equals("reply")) {
			return "点评";
		} else if (type.equals("digest")) {
			return "推荐";
		} else if (type.equals("threadgrade")) {
			return "精品";
		} else if (type.equals("message")) {
			return "发言";
		} else if (type.equals("stopic")) {
			return "专题";
		} else if (type.equals("module")) {
			return "社长发布";
		}
		return "投稿";
	}

	/**
	 * 打开动态所指的投稿、发言或专题
	 */
	private void open(String type, Map<String, Object> item) {
		Intent intent;
		// message rows need message_id and stopic rows need stopicid. Every other type opens
		// PostDetailActivity and needs tid.
		if (type.equals("message")) {
			intent = new Intent(activity, UserSpeakActivity.class);
			intent.putExtra("message_id", Integer.parseInt(item.get("message_id").toString()));
		} else if (type.equals("stopic")) {
			intent = new Intent(activity, StopicListActivity.class);
			intent.putExtra("topicid", Integer.parseInt(item.get("stopicid").toString()));
		} else {
			intent = new Intent(activity, PostDetailActivity.class);
			intent.putExtra("tid", Integer.parseInt(item.get("tid").toString()));
		}
		// Always the adapter's fid, never a value from the row.
		intent.putExtra("fid", fid);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.layout.push_left_in, R.layout.push_left_out);
	}

	/**
	 * 打开广告链接并记录点击
	 */
	private void clickAdvertisement(final Map<String, Object> item) {
		if (!item.get("linkurl").toString().equals("")) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + item.get("linkurl"))));
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Reports the ad's aid with fid, 0, provinceCount and the login flag. A
					// failure is only printed.
					new API(activity).clicAdvertisement(fid, 0, provinceCount, Integer.parseInt(item.get("aid").toString()), isLogin);
				} catch (APIException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
