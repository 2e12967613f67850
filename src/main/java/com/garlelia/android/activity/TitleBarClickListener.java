/*
 * The title-bar back button finishes MyMessages and plays the right-slide transition.
 * overridePendingTransition is called right after finish so that the transition applies to the
 * exit.
 */
package com.garlelia.android.activity;

import android.view.View;

import com.garlelia.android.R;

/**
 * 标题栏返回
 */
class TitleBarClickListener implements View.OnClickListener {
	private final MyMessages mm;

	TitleBarClickListener(MyMessages mm) {
		this.mm = mm;
	}

	@Override
	public void onClick(View v) {
		mm.finish();
		mm.overridePendingTransition(R.layout.push_right_in, R.layout.push_right_out);
	}
}
