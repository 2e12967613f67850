/*
 * Detects the keyboard by height, as KeyboardLayout does, for a RelativeLayout root, and reuses
 * that class's listener type and state constants.
 */
package com.garlelia.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 监听软键盘弹出/收起的 RelativeLayout 根布局，与 KeyboardLayout 同样的状态
 */
public class KeyboardRelativeLayout extends RelativeLayout {
	private KeyboardLayout.onKybdsChangeListener listener;

	public KeyboardRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnkbdStateListenerRelative(KeyboardLayout.onKybdsChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Skips the first layout (oldh 0) and unchanged heights; a rise from 1000 to 1800 reports
		// KEYBOARD_STATE_HIDE.
		if (listener != null && oldh != 0 && h != oldh) {
			listener.onKeyBoardStateChange(h < oldh ? KeyboardLayout.KEYBOARD_STATE_SHOW : KeyboardLayout.KEYBOARD_STATE_HIDE);
		}
	}
}
