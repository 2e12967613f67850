/*
 * Clears the forum filter (forumId 0, empty forumName) and resets pageIndex to 0 before reloading
 * the digest list.
 */
package com.garlelia.android.activitys;

import android.view.View;

/**
 * 标题栏右边的“全部”：不再只看一个精选社
 */
class DigestTitleRightClickListener implements View.OnClickListener {
	private final MyDigestActivity g;

	DigestTitleRightClickListener(MyDigestActivity g) {
		this.g = g;
	}

	@Override
	public void onClick(View v) {
		g.forumId = 0;
		g.forumName = "";
		g.pageIndex = 0;
		g.loadDigestList();
	}
}
