package com.garlelia.android.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 引导页左右滑动翻页布局
 */
public class MyScrollLayout extends ScrollTab {

	public MyScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
