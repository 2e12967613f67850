/*
 * Runs on the main thread and applies the results posted by the category, forum and topic loaders.
 * Every message first clears the progress dialog and the loading flag, so each request ends in one
 * place.
 */
package com.garlelia.android.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.garlelia.android.view.MyToast;

import java.util.List;

import org.json.JSONArray;

/**
 * 左栏的分类或精选社到达(what 1，arg1 为选中的一行)；右栏的一页到达(what 2，arg1 为页码)；出错(what 3)
 */
class CategoryHandler extends Handler {
	private final ForumCategory f;

	CategoryHandler(ForumCategory f) {
		this.f = f;
	}

	@Override
	public void handleMessage(Message msg) {
		f.stopProgressDialog();
		f.loading = false;
		if (msg.what == 1) {
			f.showCategory((List) msg.obj, msg.arg1, f.selectedName);
			// Mode 0 is only set by the root category loader.
			if (f.loadMode == 0) {
				// 根分类：没有上一级可回
				f.backView.setVisibility(View.GONE);
				f.selectedTwoLayout.setVisibility(View.GONE);
			}
			// With no topic adapter yet, loading of the right column is started from here.
			if (f.topicAdapter == null) {
				f.loadCategories();
			}
		} else if (msg.what == 2) {
			// With pageCount 3, page 2 arrives as not last and pull-to-load stays on, while page 3
			// is last and pull-to-load is switched off.
			f.onDataLoaded(msg.arg1, (JSONArray) msg.obj, msg.arg1 >= f.pageCount);
			f.rightList.setPullLoadEnable(msg.arg1 < f.pageCount);
		} else {
			MyToast.makeText(f, String.valueOf(msg.obj), 0, 0).show();
			f.rightList.stopLoadMore();
		}
	}
}
