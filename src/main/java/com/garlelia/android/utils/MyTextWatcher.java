/*
 * Switches an ImageView between two drawable resources depending on whether an EditText is empty;
 * the stored EditText decides, whichever field the watcher is attached to.
 */
package com.garlelia.android.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageView;

/**
 * 输入框有无内容时切换旁边的图标
 */
public class MyTextWatcher implements TextWatcher {
	private EditText editText;
	private ImageView icon;
	private int resEmpty;
	private int resFilled;

	public MyTextWatcher(EditText editText, ImageView icon, int resEmpty, int resFilled) {
		this.editText = editText;
		this.icon = icon;
		this.resEmpty = resEmpty;
		this.resFilled = resFilled;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Only a length of zero counts as empty, so a field holding just spaces shows resFilled.
		icon.setImageResource(editText.getText().length() == 0 ? resEmpty : resFilled);
	}
}
