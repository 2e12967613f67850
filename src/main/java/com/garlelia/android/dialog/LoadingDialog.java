package com.garlelia.android.dialog;

import android.content.Context;

import com.garlelia.android.view.ThreadSuccessDialog;

/**
 * 加载中对话框
 */
public class LoadingDialog extends ThreadSuccessDialog {

	public LoadingDialog(Context context) {
		super(context);
	}
}
