package com.garlelia.android.activity;

/**
 * 还没有回应时的提示：同样去回应
 */
class TopicEmptyReplyClickListener extends TopicReplyClickListener {

	TopicEmptyReplyClickListener(TopicDetail t) {
		super(t);
	}
}
