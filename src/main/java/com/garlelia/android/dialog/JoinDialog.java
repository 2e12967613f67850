package com.garlelia.android.dialog;

import android.content.Context;
import android.view.View;

import com.garlelia.android.view.ConfirmDialog;

/**
 * 加入精选社：加入与取消各有监听
 */
public class JoinDialog extends ConfirmDialog {

	public JoinDialog(Context context, int theme, View.OnClickListener confirm, View.OnClickListener cancel) {
		super(context, theme, "加入该精选社后才能参与话题", "加入", "取消", confirm);
		// Runs after super, so the view with id android.R.id.button2 already exists.
		findViewById(android.R.id.button2).setOnClickListener(cancel);
	}
}
