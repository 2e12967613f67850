/*
 * Handles a tap on the user's own avatar for either home page. Each constructor sets exactly one
 * of the two screens, and the other stays null. With no stored auth value it opens login;
 * otherwise it opens that screen's right drawer.
 */
package com.garlelia.android.activity;

import android.content.Context;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.garlelia.android.activitys.LoginActivity;

/**
 * 点自己的头像：登录了打开右侧菜单，没登录去登录
 */
class UserInfoViewClickListener implements View.OnClickListener {
	private final MyHomePage h;
	private final MyHomePageTest t;

	UserInfoViewClickListener(MyHomePage h) {
		this.h = h;
		this.t = null;
	}

	UserInfoViewClickListener(MyHomePageTest t) {
		this.h = null;
		this.t = t;
	}

	@Override
	public void onClick(View v) {
		// A non-null h means the main home page; otherwise the test page set by the second
		// constructor is used.
		Activity screen = h != null ? h : t;
		if (screen.getSharedPreferences("kaoderv3", Context.MODE_PRIVATE).getString("garlelia_auth", null) == null) {
			screen.startActivity(new Intent(screen, LoginActivity.class));
			return;
		}
		DrawerLayout drawer = h != null ? h.drawerLayout : t.drawerLayout;
		drawer.openDrawer(h != null ? h.rightMenuLayout : t.rightMenuLayout);
	}
}
