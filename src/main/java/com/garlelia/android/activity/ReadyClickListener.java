package com.garlelia.android.activity;

/**
 * 待审文章：在我的文章里
 */
class ReadyClickListener extends ThreadClickListener {

	ReadyClickListener(UpgradeProgress u) {
		super(u);
	}
}
