package com.garlelia.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 从底部弹出的选项：回应、取消；每个选项交给同一个监听（按文字区分）
 */
public class FootDialog extends Dialog {

	public FootDialog(Context context, int theme, String kind, View.OnClickListener listener, RelativeLayout footView) {
		// The public form always shows 回应 then 取消.
		this(context, theme, listener, "回应", "取消");
	}

	protected FootDialog(Context context, int theme, View.OnClickListener listener, String... choices) {
		super(context, theme);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		for (String choice : choices) {
			TextView item = new TextView(context);
			item.setText(choice);
			// Padding is 24 pixels on each side and is not density-scaled.
			item.setPadding(24, 24, 24, 24);
			item.setOnClickListener(listener);
			layout.addView(item);
		}
		setContentView(layout);
	}
}
