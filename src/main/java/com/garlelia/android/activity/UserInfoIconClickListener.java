package com.garlelia.android.activity;

/**
 * 右上角的账号图标：同点头像（实验版主页）
 */
class UserInfoIconClickListener extends UserInfoViewClickListener {

	UserInfoIconClickListener(MyHomePageTest t) {
		super(t);
	}
}
