package com.garlelia.android.activity;

import java.util.Map;

/**
 * 浏览历史里的精选社（实验版主页）
 */
class FootMarkClickListener extends FootmarkItemClickListener {

	FootMarkClickListener(MyHomePageTest t, Map forum) {
		super(t, forum);
	}
}
