package com.garlelia.android.activity;

/**
 * 下拉刷新主页（没登录时的方格）
 */
class SwipeRefreshListenerTwo extends SwipeRefreshListener {

	SwipeRefreshListenerTwo(MyHomePage h) {
		super(h);
	}
}
