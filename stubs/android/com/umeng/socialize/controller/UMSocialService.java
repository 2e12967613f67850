package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * Stand-in for Umeng social share's service: the share service is not rebuilt; openShare hands
 * the share text to the system's own share chooser instead of Umeng's share board.
 */
public class UMSocialService {
	private final SocializeConfig config = new SocializeConfig();
	private String shareContent;
	private SocializeListeners.UMShareBoardListener listener;

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	/** The system's share chooser stands for the share board: it is shown, then it is gone. */
	public void setShareBoardListener(SocializeListeners.UMShareBoardListener listener) {
		this.listener = listener;
	}

	public void dismissShareBoard() {
		if (listener != null) {
			listener.onDismiss();
		}
	}

	/**
	 * forceShowBoard is ignored here. onDismiss fires only through dismissShareBoard(), not when
	 * the chooser closes, unlike Umeng's board, which reports its own dismissal.
	 */
	public void openShare(Activity activity, boolean forceShowBoard) {
		if (listener != null) {
			listener.onShow();
		}
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, shareContent);
		activity.startActivity(Intent.createChooser(send, "分享"));
	}
}
