/*
 * Builds a dialog in code: a message line above two stacked buttons that share one click listener.
 */
package com.garlelia.android.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 确认对话框：一句话，确定(android.R.id.button1)与取消(android.R.id.button2)，两个按钮交给同一个监听
 */
public class ConfirmDialog extends Dialog {

	public ConfirmDialog(Context context, int theme, String msg, String ok, String cancel, android.view.View.OnClickListener listener) {
		super(context, theme);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView message = new TextView(context);
		message.setText(msg);
		layout.addView(message);
		String[] texts = { ok, cancel };
		// With these standard ids the shared listener can tell the buttons apart by getId():
		// button1 carries ok and button2 carries cancel.
		int[] ids = { android.R.id.button1, android.R.id.button2 };
		for (int i = 0; i < 2; i++) {
			Button button = new Button(context);
			button.setId(ids[i]);
			button.setText(texts[i]);
			button.setOnClickListener(listener);
			layout.addView(button);
		}
		// Clicks do not dismiss the dialog here; the listener has to do that.
		setContentView(layout);
	}
}
