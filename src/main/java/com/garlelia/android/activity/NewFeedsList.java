/*
 * Builds a forum's new-feed screen from the fid, ismanager, issuperuser and forumname intent
 * extras. onCreate runs initViews, then creates a FeedsHandler, then starts a FeedsLoader on a new
 * thread, in that order. The public helpers merge JSON sections into a feed list, word the
 * featured-article caption and fill row views with a FeedClickListener attached.
 */
package com.garlelia.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garlelia.android.R;
import com.garlelia.android.activitys.BaseActivity;
import com.garlelia.android.util.ForumJsonParser;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewFeedsList extends BaseActivity {

	ListView feedsListView;
	FeedsAdapter feedsAdapter;
	Handler handler;

	int fid;
	boolean manager = false;
	/**
	 * Only buildRecommendText reads this flag in the shown code; it changes how the 45_digests
	 * count is phrased.
	 */
	private boolean superUser = false;
	String forumName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_feeds_list);
		initViews();
		initHandler();
		loadData();
	}

	private void initHandler() {
		handler = new FeedsHandler(this);
	}
	
	private void loadData() {
		new Thread(new FeedsLoader(this)).start();
	}
	
	private void initViews() {
		initTitleBar();
		Intent intent = getIntent();	
		fid = intent.getIntExtra("fid", 0);
		manager = intent.getBooleanExtra("ismanager", false);
		superUser = intent.getBooleanExtra("issuperuser", false);
		forumName = intent.getStringExtra("forumname");
		feedsListView = (ListView) findViewById(R.id.lv_new_feeds_list);
	}
	
	/**
	 * Parses the JSON array under key menu into maps, tags each with "type" = menu to record its
	 * section, and appends them to list, returning that same list. An empty array, whose text is
	 * "[]", leaves list unchanged. A missing key throws JSONException.
	 */
	public List appendFeedList(JSONObject data, List list, String menu)
			throws JSONException {
		
		if (!data.get(menu).toString().equals("[]")) {
			List append = ForumJsonParser.parseList(this, data.getJSONArray(menu));
			for (int i = 0; i < append.size(); i++) {
				((Map) append.get(i)).put("type", menu);
			}
			list.addAll(append);
		} else {
			return list;
		}
		return list;
	}

	/**
	 * Example: all_digests 3 with 45_digests 0 gives 我和2人推荐的文章成为精品. A super user with 45_digests 1
	 * and all_digests 1 gets 我推荐的…, and a super user with 45_digests 3 gets 我和2位牛人…. A normal user
	 * with 45_digests 3 gets 我和3位牛人…. Non-numeric counts throw NumberFormatException.
	 */
	public String buildRecommendText(Map threaders) {
		int alldigests = Integer.parseInt(threaders.get("all_digests")
				.toString());
		int digests = Integer
				.parseInt(threaders.get("45_digests").toString());
		String text = "";
		if (digests == 0) {
			if (alldigests == 1) {
				text = "我推荐的";
			} else {
				text = "我和" + (alldigests - 1) + "人推荐的";
			}
		} else {
			if (superUser) {
				if (digests - 1 == 0) {
					if (alldigests - 1 > 0) {
						text = "我和" + (alldigests - 1) + "人推荐的";
					} else {
						text = "我推荐的";
					}
				} else {
					text = "我和" + (digests - 1) + "位牛人推荐的";
				}

			} else {
				text = "我和" + digests + "位牛人推荐的";
			}
		}

		return text += "文章成为精品";
	}

	/**
	 * Header rows hide the subject, show the dateline in the count view, then bind like ordinary
	 * rows.
	 */
	public void bindHeader(Map threaders, TextView subject, TextView count,
			LinearLayout copageLayout, TextView recommend,
			TextView recommendtips, LinearLayout recallLayout) {
		subject.setVisibility(View.GONE);
		count.setText(threaders.get("dateline").toString());
		bindItem(threaders, copageLayout,  recommend, recommendtips,
				recallLayout);
	}
	
	/**
	 * Hides the recall area, shows subject and post count, and opens the feed on tap.
	 */
	public void bindItem(Map threaders, LinearLayout copageLayout,
			 TextView recommend, TextView recommendtips,
			LinearLayout recallLayout) {
		recallLayout.setVisibility(View.GONE);
		recommend.setText(threaders.get("subject").toString());
		recommendtips.setText(threaders.get("posts").toString());
		copageLayout.setOnClickListener(new FeedClickListener(this, threaders));
	}
}
