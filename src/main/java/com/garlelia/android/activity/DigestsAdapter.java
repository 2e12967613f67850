/*
 * Reuses the followed-users row layout and passes the logged-in uid from preferences, or an empty
 * string when there is none, as the third argument.
 */
package com.garlelia.android.activity;

import android.content.Context;
import android.app.Activity;

import com.garlelia.android.adapter.MyFollowAdapter;

import java.util.List;

/**
 * 推荐列表的人：与“我的关注”同样的行
 */
class DigestsAdapter extends MyFollowAdapter {

	DigestsAdapter(Activity context, List list) {
		super(context, list, context.getSharedPreferences("kaoderv3", Context.MODE_PRIVATE).getString("uid", ""));
	}
}
