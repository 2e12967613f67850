package com.garlelia.android.activity;

/**
 * 右侧菜单：个人资料与消息（实验版主页）
 */
class RightMenuClickListener extends RightMenuItemClickListener {

	RightMenuClickListener(MyHomePageTest t) {
		super(t);
	}
}
