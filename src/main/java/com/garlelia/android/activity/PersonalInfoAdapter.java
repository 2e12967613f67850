/*
 * Reuses the followed-users row layout and passes null as the third argument.
 */
package com.garlelia.android.activity;

import android.app.Activity;

import com.garlelia.android.adapter.MyFollowAdapter;

import java.util.List;

/**
 * 我关注的人：与“我的关注”同样的行
 */
class PersonalInfoAdapter extends MyFollowAdapter {

	PersonalInfoAdapter(Activity context, List list) {
		super(context, list, null);
	}
}
