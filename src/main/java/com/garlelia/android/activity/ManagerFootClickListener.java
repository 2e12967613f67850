package com.garlelia.android.activity;

/**
 * 数据统计页底部：进入精选社
 */
class ManagerFootClickListener extends FootClickListener {

	ManagerFootClickListener(UpgradeProgress u) {
		super(u);
	}
}
