/*
 * Shows a toast through MyToast with title and message joined with no separator, passing 1 as the
 * type argument.
 */
package com.garlelia.android.view;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示：交给 MyToast
 */
public class ToastUtil {

	/** 成功的提示：标题与说明 */
	public static Toast makeText(Context context, String title, String msg, int duration) {
		return MyToast.makeText(context, title + msg, 1, duration);
	}
}
