/*
 * Adds a title check to ContentTextWatcher's handling.
 */
package com.garlelia.android.activity;

import android.text.Editable;

/**
 * 发起话题的标题：有标题才算填好
 */
class TitleTextWatcher extends ContentTextWatcher {

	TitleTextWatcher(SendReplyOrTopic s) {
		super(s);
	}

	@Override
	public void afterTextChanged(Editable text) {
		// Updated before super is called, so whatever super does with titleVisible sees the
		// current value.
		s.titleVisible = text.toString().trim().length() > 0;
		super.afterTextChanged(text);
	}
}
