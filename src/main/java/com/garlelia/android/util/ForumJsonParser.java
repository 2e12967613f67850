package com.garlelia.android.util;

import android.content.Context;

import com.garlelia.android.utils.DataDealUtil;

import java.util.List;

import org.json.JSONArray;

/**
 * 接口返回的 JSON 数组转成列表：交给 DataDealUtil
 */
public class ForumJsonParser {

	public static List parse(Context context, JSONArray array) {
		return parseList(context, array);
	}

	public static List parseList(Context context, JSONArray array) {
		return DataDealUtil.JSONArrayToList(context, array);
	}
}
