package com.garlelia.android.activity;

/**
 * 还没有关注任何人时的头部：与有列表时同样的点击
 */
class EmptyClickListener extends HeadClickListener {

	EmptyClickListener(MyPersonalInformation p) {
		super(p);
	}
}
