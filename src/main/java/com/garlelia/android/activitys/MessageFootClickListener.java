package com.garlelia.android.activitys;

/**
 * 按精选社查看：从我的精选社里选一个
 */
class MessageFootClickListener extends DigestFootClickListener {

	MessageFootClickListener(MyMessageActivity g) {
		super(g);
	}
}
