/*
 * Routes the two right-menu entries according to login state. The personal-info entry opens the
 * profile, or login when logged out. Any other entry opens messages, or settings when logged out.
 */
package com.garlelia.android.activity;

import android.content.Context;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.garlelia.android.R;
import com.garlelia.android.activitys.LoginActivity;
import com.garlelia.android.activitys.UserHomeSettingActivity;

/**
 * 右侧菜单：个人资料（没登录时去登录），消息（没登录时是设置）
 */
class RightMenuItemClickListener implements View.OnClickListener {
	private final Activity screen;

	RightMenuItemClickListener(Activity screen) {
		this.screen = screen;
	}

	@Override
	public void onClick(View v) {
		// Any stored auth value, even an empty one, counts as logged in.
		boolean loggedIn = screen.getSharedPreferences("kaoderv3", Context.MODE_PRIVATE).getString("garlelia_auth", null) != null;
		Class<?> next;
		if (v.getId() == R.id.ll_my_home_page_to_personal_information) {
			next = loggedIn ? MyPersonalInformation.class : LoginActivity.class;
		} else {
			next = loggedIn ? MyMessages.class : UserHomeSettingActivity.class;
		}
		screen.startActivity(new Intent(screen, next));
		// The slide animation is applied after startActivity, as the transition override requires.
		screen.overridePendingTransition(R.layout.push_left_in, R.layout.push_left_out);
	}
}
