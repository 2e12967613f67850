package com.garlelia.android.activity;

/**
 * 左栏按当前的一级重新加载；按了返回时回到根分类
 */
class CategoryLoadThread extends CategoryForumThread {

	CategoryLoadThread(ForumCategory f) {
		super(f);
	}

	@Override
	public void run() {
		if (f.backPressed || f.loadMode == 0) {
			f.backPressed = false;
			new CategoryListThread(f).run();
		} else {
			super.run();
		}
	}
}
