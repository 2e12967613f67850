package com.garlelia.android.activity;

/**
 * 右上角的账号图标：同点头像
 */
class UserInfoButtonClickListener extends UserInfoViewClickListener {

	UserInfoButtonClickListener(MyHomePage h) {
		super(h);
	}
}
