package com.garlelia.android.activity;

/**
 * 自己刚成为第一个参与者时：同样打开参与者列表
 */
class TopicNewJoinClickListener extends TopicJoinClickListener {

	TopicNewJoinClickListener(TopicDetail t) {
		super(t);
	}
}
