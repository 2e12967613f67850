/*
 * Re-checks whether the send button may be used after each edit.
 */
package com.garlelia.android.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 有内容（发起话题时还要有标题）发出按钮才可用
 */
class ContentTextWatcher implements TextWatcher {
	final SendReplyOrTopic s;

	ContentTextWatcher(SendReplyOrTopic s) {
		this.s = s;
	}

	public void beforeTextChanged(CharSequence text, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence text, int start, int before, int count) {
	}

	/**
	 * Enabled only when titleVisible is true and the body has non-whitespace text; for example a
	 * body of "  " trims to length 0 and disables it.
	 */
	public void afterTextChanged(Editable text) {
		s.submitButton.setEnabled(s.titleVisible && s.contentEdit.getText().toString().trim().length() > 0);
	}
}
