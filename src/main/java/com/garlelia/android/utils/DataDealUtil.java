/*
 * Converts org.json data into plain maps. The first method checks for a non-empty JSONArray; the
 * converters copy every key of an object into a HashMap with its value read by getString. A read
 * error shows a Toast and keeps whatever was copied so far.
 */
package com.garlelia.android.utils;

import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataDealUtil {
	/**
	 * Returns false for null and for any other type, including a JSONObject.
	 */
	public static boolean isHasData(Object o) {
		if (o != null && o instanceof JSONArray) {
			JSONArray data = (JSONArray) o;
			if (data.length() > 0) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Each index yields exactly one map, so the list always has ja.length() entries. An element
	 * that fails to read adds an empty or partial map and shows a Toast.
	 */
	public static List<Map<String, Object>> JSONArrayToList(Context c,JSONArray ja){
		List<Map<String, Object>> forums = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < ja.length(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			try {
				JSONObject jo = ja.getJSONObject(i);
				Iterator<String> iter = jo.keys();
				while(iter.hasNext()){
					String key = iter.next();
					// getString turns non-string values into text, so every map value is a String.
					map.put(key, jo.getString(key));
				}
			} catch (JSONException e) {
				Toast.makeText(c, "数据错误", Toast.LENGTH_LONG).show();
			}
			forums.add(map);
		}
		return forums;
	}
	public static Map<String, Object> JSONObjectToMap(Context c,JSONObject jo){
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			Iterator<String> iter = jo.keys();
			while(iter.hasNext()){
				String key = iter.next();
				map.put(key, jo.getString(key));
			}
		} catch (JSONException e) {
			Toast.makeText(c, "数据错误", Toast.LENGTH_LONG).show();
		}
		return map;
	}
	
}
