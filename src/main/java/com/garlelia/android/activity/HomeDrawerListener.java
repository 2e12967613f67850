/*
 * Reuses DrawerStateListener with the experimental home page's drawer and fuzzyView.
 */
package com.garlelia.android.activity;

/**
 * 右侧菜单的打开与关上（实验版主页）
 */
class HomeDrawerListener extends DrawerStateListener {

	HomeDrawerListener(MyHomePageTest t) {
		super(t.drawerLayout, t.fuzzyView);
	}
}
