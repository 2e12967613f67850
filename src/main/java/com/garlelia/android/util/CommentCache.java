package com.garlelia.android.util;

import android.content.Context;

import com.garlelia.android.appwidget.Constants;
import com.garlelia.android.utils.TextCacheUtil;

/**
 * 文本缓存：交给 TextCacheUtil
 */
public class CommentCache {

	/** 一篇投稿的点评（与 ReplyListActivity 同一缓存） */
	public static String readCache(Context context, int fid, int tid) {
		return TextCacheUtil.readAllComments(context, fid, tid);
	}

	/** 以 key 存下的页面数据（首页的精选社等） */
	public static String readCache(Context context, String key) {
		// The file name is cc plus the key's String.hashCode, which can be negative, so names may
		// carry a minus sign.
		return TextCacheUtil.readCache(Constants.SDCACHEPATH + "cc" + key.hashCode(), -1);
	}

	public static void writeCache(String json, String key) {
		TextCacheUtil.writeTextCache(Constants.SDCACHEPATH + "cc" + key.hashCode(), json);
	}

	/** 某人在某精选社的升级进度 */
	public static String getJson(Context context, String uid, int fid) {
		return TextCacheUtil.readCache(progressPath(uid, fid), -1);
	}

	public static void putJson(String json, String uid, int fid) {
		TextCacheUtil.writeTextCache(progressPath(uid, fid), json);
	}

	private static String progressPath(String uid, int fid) {
		// uid 42 and fid 7 give up42_7.
		return Constants.SDCACHEPATH + "up" + uid + "_" + fid;
	}
}
