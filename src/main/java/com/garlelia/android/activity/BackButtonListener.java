package com.garlelia.android.activity;

/**
 * 左栏的“返回”：回到根分类
 */
class BackButtonListener extends SelectedNameClickListener {

	BackButtonListener(ForumCategory f) {
		super(f);
	}
}
