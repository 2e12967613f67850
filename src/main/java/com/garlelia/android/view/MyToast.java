/*
 * Builds Toasts from a custom layout holding a message and a status icon, in place of the
 * platform's default toast view.
 */
package com.garlelia.android.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlelia.android.R;

public class MyToast extends Toast {

	public MyToast(Context context) {
		super(context);
	}

	/**
	 * Inflates the layout without a parent, sets the message text in the gray3 color, and picks
	 * the icon from resid: exactly 1 shows the yes drawable, and any other value, such as 0 or 2,
	 * shows the error drawable. Gravity.FILL with zero offsets stretches the toast over the
	 * screen. The returned Toast is not shown, so the caller still calls show().
	 */
	public static Toast makeText(Context context, CharSequence text,
			int resid,int duration) {

		Toast result = new Toast(context);

		LayoutInflater inflate = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflate.inflate(R.layout.forum_detail_custom_dialog_black, null);
		TextView tv = (TextView) v.findViewById(R.id.id_forum_detail_content_black);
		tv.setText(text);
		tv.setTextColor(context.getResources().getColor(R.color.System_content_text_gray3));
		
		ImageView iv = (ImageView) v.findViewById(R.id.iv_forum_detail_yes);
		if (resid == 1) {
			iv.setBackgroundResource(R.drawable.forum_detail_yes);
		} else {
			iv.setBackgroundResource(R.drawable.forum_detail_error);
		}

		result.setView(v);
		result.setGravity(Gravity.FILL, 0, 0);
		result.setDuration(duration);

		return result;
	}
}
