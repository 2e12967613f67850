/*
 * Dispatches on the tapped option's label. Share opens the share board with the topic subject,
 * take-down hands off to the confirmation dialog, and report calls the API on a new thread.
 */
package com.garlelia.android.activity;

import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.garlelia.android.appwidget.API;
import com.garlelia.android.appwidget.APIException;

/**
 * 菜单的选项：分享、下架（社长，先确认）、举报
 */
class TopicModerateListener implements View.OnClickListener {
	private final TopicDetail t;

	TopicModerateListener(TopicDetail t) {
		this.t = t;
	}

	@Override
	public void onClick(View v) {
		t.moderateDialog.dismiss();
		// Labels are matched by exact text, so changing an option's text breaks its action.
		String choice = ((TextView) v).getText().toString();
		if (choice.equals("分享")) {
			t.shareService.setShareContent("话题「" + t.subject + "」");
			t.shareService.openShare(t, false);
		} else if (choice.equals("下架")) {
			t.showTakeDownDialog();
		} else if (choice.equals("举报")) {
			new Thread(new Runnable() {
				public void run() {
					// Sent as what 4 with arg1 left at 0, so TopicDetailHandler toasts the outcome
					// but keeps the screen open.
					Message msg = t.handler.obtainMessage(4);
					try {
						msg.obj = new API(t).moderateTopic(t.forumId, t.topicId, "report");
					} catch (APIException e) {
						// A null obj makes the handler show the network toast.
						msg.obj = null;
					}
					msg.sendToTarget();
				}
			}).start();
		}
	}
}
