/*
 * Enables the CommentsList send button only while the input holds non-whitespace text. The other
 * two TextWatcher callbacks do nothing.
 */
package com.garlelia.android.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 有字时发送按钮才可用
 */
class TextWatcherImpl implements TextWatcher {
	private final CommentsList c;

	TextWatcherImpl(CommentsList c) {
		this.c = c;
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public void afterTextChanged(Editable s) {
		// For example, " " trims to empty, so the button stays disabled.
		c.sendButton.setEnabled(s.toString().trim().length() > 0);
	}
}
