/*
 * Opens the login screen from the experimental home page.
 */
package com.garlelia.android.activity;

import android.content.Intent;
import android.view.View;

import com.garlelia.android.activitys.LoginActivity;

/**
 * “登录/注册”
 */
class LoginClickListener implements View.OnClickListener {
	private final MyHomePageTest t;

	LoginClickListener(MyHomePageTest t) {
		this.t = t;
	}

	@Override
	public void onClick(View v) {
		t.startActivity(new Intent(t, LoginActivity.class));
	}
}
