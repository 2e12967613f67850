/*
 * After each edit of the keyword, clears hasMore and shows the dimming overlay only while the box
 * is empty. It does not start a search itself.
 */
package com.garlelia.android.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * 改了关键词：从第一页重新搜；输入框为空时显示阴影
 */
class TrackbackTextWatcher implements TextWatcher {
	private final TrackbackPost k;

	TrackbackTextWatcher(TrackbackPost k) {
		this.k = k;
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public void afterTextChanged(Editable s) {
		k.hasMore = false;
		k.foggyView.setVisibility(s.length() == 0 ? View.VISIBLE : View.GONE);
	}
}
