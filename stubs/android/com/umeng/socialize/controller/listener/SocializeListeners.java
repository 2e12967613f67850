package com.umeng.socialize.controller.listener;

/**
 * Stand-in for Umeng social share's listeners: the share board's shown/dismissed callbacks.
 */
public class SocializeListeners {

	public interface UMShareBoardListener {
		void onShow();

		void onDismiss();
	}
}
