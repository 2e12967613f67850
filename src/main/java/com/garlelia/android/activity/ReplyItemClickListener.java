/*
 * Tapping a reply in the list switches the reply box into mode 2, aimed at that reply's author. It
 * records the tapped position, the author's name and uid, and the target id, then sets the hint
 * and opens the input.
 */
package com.garlelia.android.activity;

import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

/**
 * 点一条回复：回复这条回复的人
 */
class ReplyItemClickListener implements AdapterView.OnItemClickListener {
	private final ReplyToComment r;

	ReplyItemClickListener(ReplyToComment r) {
		this.r = r;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		// Rows whose item is not a Map carry no reply data, so the tap is ignored.
		if (!(item instanceof Map)) {
			return;
		}
		Map reply = (Map) item;
		r.clickedPosition = position;
		r.replyMode = 2;
		r.replyUser = reply.get("username").toString();
		// uid must be numeric text, or parseInt throws.
		r.replyUid = Integer.parseInt(reply.get("uid").toString());
		// A reply without an id key falls back to the comment's own replyId.
		r.toReplyId = reply.containsKey("id") ? Integer.parseInt(reply.get("id").toString()) : r.replyId;
		r.editText.setHint("回复：" + r.replyUser);
		r.editText.requestFocus();
		r.toggleInput(true);
	}
}
