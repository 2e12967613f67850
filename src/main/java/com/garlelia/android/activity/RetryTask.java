/*
 * Registers itself on the empty view when constructed, so creating one is enough to arm retry. A
 * click reloads the data and fetches the follow list at currentPage.
 */
package com.garlelia.android.activity;

import android.view.View;

/**
 * 网络不给力时，点击刷新
 */
class RetryTask implements View.OnClickListener {
	private final MyPersonalInformation p;

	RetryTask(MyPersonalInformation p) {
		this.p = p;
		p.emptyView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		p.loadData();
		new UserInfoTask(p, p.currentPage).execute();
	}
}
