/*
 * Fixed four-entry list of message categories shown with the platform's simple one-line item
 * layout.
 */
package com.garlelia.android.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * 主页右侧菜单里“消息”下的各类消息
 */
public class MenuAdapter extends ArrayAdapter<String> {

	public MenuAdapter(Context context) {
		super(context, android.R.layout.simple_list_item_1, new String[] { "评论", "留言", "私信", "通知" });
	}
}
