/*
 * Loads digests the same way as LoadDigestRunnable but asks for the page after the current
 * pageIndex.
 */
package com.garlelia.android.activitys;

/**
 * 取推荐过的文章的下一页
 */
class DigestLoadMoreRunnable extends LoadDigestRunnable {

	DigestLoadMoreRunnable(MyDigestActivity g) {
		super(g);
	}

	@Override
	int page() {
		return g.pageIndex + 1;
	}
}
