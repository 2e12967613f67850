/*
 * On every layout pass, compares the window's root height with the content view's height to decide
 * whether the keyboard is up.
 */
package com.garlelia.android.activity;

import android.view.ViewTreeObserver;

/**
 * 由根视图高度判断键盘：弹出时显示阴影，收起时去掉
 */
class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	private final SendReplyOrTopic s;

	KeyboardLayoutListener(SendReplyOrTopic s) {
		this.s = s;
	}

	@Override
	public void onGlobalLayout() {
		// For example a root of 1920, a view of 1100 and a status bar of 75 give 745, which is
		// above 100, so the fog shows.
		int hidden = s.rootView.getRootView().getHeight() - s.rootView.getHeight() - s.statusBarHeight;
		if (hidden > 100) {
			s.showFoggy();
		} else {
			s.hideFoggy();
		}
	}
}
