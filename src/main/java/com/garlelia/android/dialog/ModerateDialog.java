/*
 * A FootDialog with three buttons labelled share, the caller's moderate text and cancel, all sent
 * to one listener.
 */
package com.garlelia.android.dialog;

import android.content.Context;
import android.view.View;

/**
 * 右上角菜单：分享、下架或举报、取消
 */
public class ModerateDialog extends FootDialog {

	public ModerateDialog(Context context, int theme, View.OnClickListener listener, String kind, String moderate) {
		super(context, theme, listener, "分享", moderate, "取消");
	}
}
