/*
 * Tapping the body focuses its editor, opens the soft keyboard for it, marks the fog as dismissed
 * on the activity and then hides it.
 */
package com.garlelia.android.activity;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 点正文：正文得到焦点，弹出键盘，去掉阴影
 */
class ContentClickListener implements View.OnClickListener {
	private final SendReplyOrTopic s;

	ContentClickListener(SendReplyOrTopic s) {
		this.s = s;
	}

	@Override
	public void onClick(View v) {
		s.contentEdit.requestFocus();
		((InputMethodManager) s.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(s.contentEdit, 0);
		s.foggyDismissed = true;
		s.hideFoggy();
	}
}
