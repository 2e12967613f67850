/*
 * Keeps the right drawer's lock mode and the blurred background in step with whether the drawer is
 * open.
 */
package com.garlelia.android.activity;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;

/**
 * 右侧菜单打开时背景变模糊，关上时复原并锁住（只由按钮打开）
 */
class DrawerStateListener implements DrawerLayout.DrawerListener {
	private final DrawerLayout drawer;
	private final ImageView fuzzy;

	DrawerStateListener(MyHomePage h) {
		this(h.drawerLayout, h.fuzzyBackground);
	}

	DrawerStateListener(DrawerLayout drawer, ImageView fuzzy) {
		this.drawer = drawer;
		this.fuzzy = fuzzy;
	}

	public void onDrawerSlide(View drawerView, float slideOffset) {
	}

	/**
	 * Unlocked while open so the drawer can be dragged shut, and the blur is shown behind it.
	 */
	public void onDrawerOpened(View drawerView) {
		drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		fuzzy.setVisibility(View.VISIBLE);
	}

	public void onDrawerClosed(View drawerView) {
		// Locked closed once shut, so a swipe cannot reopen it and only code can open it again;
		// the blur is removed.
		drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		fuzzy.setVisibility(View.GONE);
	}

	public void onDrawerStateChanged(int newState) {
	}
}
