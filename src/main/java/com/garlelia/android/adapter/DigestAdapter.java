package com.garlelia.android.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 文章列表的行：与“我的帖子”同样的行
 */
public class DigestAdapter extends MyThreadAdapter {

	public DigestAdapter(Context context, List<Map<String, Object>> data) {
		super(context, data);
	}
}
