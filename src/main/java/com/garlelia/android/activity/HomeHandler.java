/*
 * Runs on the main thread and applies results to the test home page. The home payload fills the
 * joined-groups grid and the user header. A notice count shows or hides the badge. Recommended
 * groups are merged into the existing tiles, and errors become a toast. Each message first stops
 * the pull-to-refresh spinner.
 */
package com.garlelia.android.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;

import com.garlelia.android.R;
import com.garlelia.android.util.ForumJsonParser;
import com.garlelia.android.util.ImageLoader;
import com.garlelia.android.view.MyToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实验版主页：首页到达(what 1)放进格子、未读消息(what 2)、推荐的精选社(what 3)、出错(what 4)
 */
class HomeHandler extends Handler {
	private final MyHomePageTest t;

	HomeHandler(MyHomePageTest t) {
		this.t = t;
	}

	@Override
	public void handleMessage(Message msg) {
		t.refreshLayout.setRefreshing(false);
		try {
			if (msg.what == 1) {
				JSONObject data = ((JSONObject) msg.obj).getJSONObject("data");
				// added_forum_list may not be an array; in that case an empty list is used so the
				// grid still gets an adapter.
				Object added = data.get("added_forum_list");
				t.addedForums = added instanceof JSONArray ? ForumJsonParser.parseForums(t, (JSONArray) added) : new ArrayList();
				t.saveAddedForums();
				// The adapter built here is the one what 3 later updates, so a what 3 that arrives
				// before any what 1 finds no adapter.
				t.forumAdapter = new ForumGridAdapter(t, t, t.addedForums, "added");
				GridView grid = (GridView) t.findViewById(R.id.gv_my_home_page_joined_forum_one);
				grid.setVisibility(View.VISIBLE);
				grid.setAdapter(t.forumAdapter);
				JSONObject user = data.getJSONObject("user_info");
				t.personalInfoName.setText(user.getString("username"));
				ImageLoader.loadImage(user.getString("modavatar"), t.personalInfoIcon);
			} else if (msg.what == 2) {
				t.newNoticeCountIcon.setVisibility(((JSONObject) msg.obj).getJSONObject("data").getInt("total") > 0 ? View.VISIBLE : View.GONE);
			} else if (msg.what == 3) {
				JSONArray forums = (JSONArray) msg.obj;
				// Tiles and groups are paired by index up to the shorter list, so 4 tiles and 2
				// groups update only the first two tiles.
				List tiles = t.forumAdapter.getData();
				for (int i = 0; i < tiles.size() && i < forums.length(); i++) {
					((Map) tiles.get(i)).putAll(ForumJsonParser.parseForumMap(t, forums.getJSONObject(i)));
				}
				t.forumAdapter.notifyDataSetChanged();
			} else {
				MyToast.makeText(t, msg.obj == null ? "网络不给力" : ((JSONObject) msg.obj).getString("errstr"), 0, 0).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
