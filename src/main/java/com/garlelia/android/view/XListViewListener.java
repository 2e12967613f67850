package com.garlelia.android.view;

/**
 * XListView 的下拉刷新与加载更多回调
 */
public interface XListViewListener {
	void onRefresh();

	void onLoadMore();
}
