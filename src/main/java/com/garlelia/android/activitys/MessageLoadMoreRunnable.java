/*
 * Requests the page after pageIndex and reuses the parent's run; for example, it asks for page 3
 * once page 2 has arrived.
 */
package com.garlelia.android.activitys;

/**
 * 取文章的下一页
 */
class MessageLoadMoreRunnable extends LoadMessagesRunnable {

	MessageLoadMoreRunnable(MyMessageActivity g) {
		super(g);
	}

	@Override
	int page() {
		return g.pageIndex + 1;
	}
}
