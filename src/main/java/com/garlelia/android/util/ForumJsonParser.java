package com.garlelia.android.util;

import android.content.Context;

import com.garlelia.android.utils.DataDealUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 接口返回的 JSON 数组转成列表：交给 DataDealUtil
 */
public class ForumJsonParser {

	public static List parseForumList(Context context, JSONArray array) {
		return parseList(context, array);
	}

	public static List parseForums(Context context, JSONArray array) {
		return parseList(context, array);
	}

	public static Map parseForumMap(Context context, JSONObject object) {
		return DataDealUtil.JSONObjectToMap(context, object);
	}

	public static JSONArray toJsonArray(Context context, List list) {
		JSONArray array = new JSONArray();
		for (Object item : list) {
			// Each element must be a Map, or the cast throws ClassCastException; one JSONObject
			// per element keeps list order.
			array.put(new JSONObject((Map) item));
		}
		return array;
	}

	public static List parse(Context context, JSONArray array) {
		return parseList(context, array);
	}

	public static List parseList(Context context, JSONArray array) {
		return DataDealUtil.JSONArrayToList(context, array);
	}
}
