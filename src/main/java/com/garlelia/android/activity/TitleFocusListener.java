/*
 * Shows the SendReplyOrTopic overlay while the watched field has focus, and hides it when focus
 * leaves.
 */
package com.garlelia.android.activity;

import android.view.View;

/**
 * 输入框得到焦点时显示阴影，失去时去掉
 */
class TitleFocusListener implements View.OnFocusChangeListener {
	final SendReplyOrTopic s;

	TitleFocusListener(SendReplyOrTopic s) {
		this.s = s;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			s.showFoggy();
		} else {
			s.hideFoggy();
		}
	}
}
