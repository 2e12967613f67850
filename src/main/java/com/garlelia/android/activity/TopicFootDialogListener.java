/*
 * Handles the reply options dialog. Any option closes the dialog and restores the footer to full
 * opacity. Only the 回应 option opens SendReplyOrTopic in topic mode, with the topic id, subject and
 * forum id.
 */
package com.garlelia.android.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garlelia.android.R;

/**
 * 回应选项：回应就去写回应；关掉选项时底栏复原
 */
class TopicFootDialogListener implements View.OnClickListener {
	private final TopicDetail t;

	TopicFootDialogListener(TopicDetail t) {
		this.t = t;
	}

	@Override
	public void onClick(View v) {
		t.footDialog.dismiss();
		t.footView.setAlpha(1f);
		if (((TextView) v).getText().toString().equals("回应")) {
			Intent intent = new Intent(t, SendReplyOrTopic.class).putExtra("type", "topic").putExtra("topicid", t.topicId)
					.putExtra("subject", t.subject).putExtra("fid", t.forumId);
			// The layout id doubles as the request code, so the result can be matched when it
			// returns.
			t.startActivityForResult(intent, R.layout.activity_send_reply_or_topic);
		}
	}
}
