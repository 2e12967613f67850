/*
 * Enables the send button only while the reply box holds non-whitespace text. The other two
 * TextWatcher callbacks do nothing.
 */
package com.garlelia.android.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 有字时发送按钮才可用
 */
class ReplyTextWatcher implements TextWatcher {
	private final ReplyToComment r;

	ReplyTextWatcher(ReplyToComment r) {
		this.r = r;
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public void afterTextChanged(Editable s) {
		// Because of trim(), text made only of spaces or newlines, such as "  ", leaves the button
		// disabled.
		r.sendButton.setEnabled(s.toString().trim().length() > 0);
	}
}
