/*
 * Runs on the main thread and applies results to the main home page. The home payload fills the
 * groups grid and the user header. A notice count toggles the badge. Recommended groups are merged
 * into the existing tiles, and errors stop both refresh spinners and show a toast.
 */
package com.garlelia.android.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.garlelia.android.util.ForumJsonParser;
import com.garlelia.android.util.ImageLoader;
import com.garlelia.android.view.MyToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页到达(what 1，arg1 为 100 时来自缓存)、未读消息(what 2)、没登录时推荐的精选社(what 3)、出错(what 4)
 */
class UiHandler extends Handler {
	private final MyHomePage h;

	UiHandler(MyHomePage h) {
		this.h = h;
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			if (msg.what == 1) {
				JSONObject data = ((JSONObject) msg.obj).getJSONObject("data");
				h.userInfoJson = data.getJSONObject("user_info");
				// A non-array value for added_forum_list is treated as an empty list.
				Object added = data.get("added_forum_list");
				List forums = added instanceof JSONArray ? ForumJsonParser.parseForumList(h, (JSONArray) added) : new ArrayList();
				// An empty list gets one empty map, so showForums always receives at least one
				// item.
				if (forums.isEmpty()) {
					forums.add(new HashMap());
				}
				h.forumList = forums;
				h.showForums(forums, h.userInfoJson);
				h.personalInfoName.setText(h.userInfoJson.getString("username"));
				h.currentAvatarUrl = h.userInfoJson.getString("modavatar");
				ImageLoader.loadImage(h.currentAvatarUrl, h.personalInfoIcon);
				h.refreshLayoutOne.setRefreshing(false);
				h.refreshLayoutTwo.setRefreshing(false);
			} else if (msg.what == 2) {
				JSONObject data = ((JSONObject) msg.obj).getJSONObject("data");
				h.noticeCountBadge.setVisibility(data.getInt("total") > 0 ? View.VISIBLE : View.GONE);
			} else if (msg.what == 3) {
				// Tiles and groups are paired by index up to the shorter list, as in HomeHandler;
				// this branch needs joinedForumAdapter to exist already.
				JSONArray forums = (JSONArray) msg.obj;
				List tiles = h.joinedForumAdapter.getData();
				for (int i = 0; i < tiles.size() && i < forums.length(); i++) {
					((Map) tiles.get(i)).putAll(ForumJsonParser.parseForumMap(h, forums.getJSONObject(i)));
				}
				h.joinedForumAdapter.notifyDataSetChanged();
			} else {
				h.refreshLayoutOne.setRefreshing(false);
				h.refreshLayoutTwo.setRefreshing(false);
				MyToast.makeText(h, msg.obj == null ? "网络不给力" : ((JSONObject) msg.obj).getString("errstr"), 0, 0).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
