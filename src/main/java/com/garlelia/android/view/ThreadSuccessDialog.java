/*
 * Animated success dialog made through the static createDialog factory, which builds it with the
 * CustomProgressDialog style and centers its window. The most recently created instance is kept in
 * a static field, and onWindowFocusChanged and setMessage act on that instance rather than on this
 * one. On each focus change the background of loadingImageView is started as a frame animation.
 */
package com.garlelia.android.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlelia.android.R;

/**
 * 发帖成功提示自定义对话框
 * 
 */
public class ThreadSuccessDialog extends Dialog {
	private Context context = null;
	/**
	 * Shared by all instances; each createDialog call replaces it.
	 */
	private static ThreadSuccessDialog customDialog = null;

	public ThreadSuccessDialog(Context context) {
		super(context);
		this.context = context;
	}

	public ThreadSuccessDialog(Context context, int theme) {
		super(context, theme);
	}

	public static ThreadSuccessDialog createDialog(Context context) {
		customDialog = new ThreadSuccessDialog(context,
				R.style.CustomProgressDialog);
		customDialog.setContentView(R.layout.thread_success_dialog);
		customDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return customDialog;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Covers a dialog built through a constructor before any createDialog call.
		if (customDialog == null) {
			return;
		}
		ImageView imageView = (ImageView) customDialog
				.findViewById(R.id.loadingImageView);
		AnimationDrawable animationDrawable = (AnimationDrawable) imageView
				.getBackground();
		// The image's background must be an AnimationDrawable, otherwise the cast above fails.
		animationDrawable.start();
	}

	public ThreadSuccessDialog setTitle(String title) {
		return customDialog;
	}

	public ThreadSuccessDialog setMessage(String msg) {
		TextView tvMsg = (TextView) customDialog
				.findViewById(R.id.id_tv_loading_msg);
		// A layout without id_tv_loading_msg ignores the message.
		if (tvMsg != null) {
			tvMsg.setText(msg);
		}
		return customDialog;
	}
}
