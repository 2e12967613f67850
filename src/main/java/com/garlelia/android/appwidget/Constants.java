/*
 * Holds app-wide settings: refresh and cache intervals, result codes for finished or failed work,
 * a network error prompt and cache paths under external storage. The paths are built once, when
 * the class loads. SDPATH is the external storage path plus the PREF_ACCOUNT folder and a trailing
 * separator. SDCACHEPATH adds "temp", and the cache file names hang off it.
 */
package com.garlelia.android.appwidget;

import android.os.Environment;

import com.garlelia.android.R;

import java.io.File;

/**
 * Only static constants. Because SDPATH calls Environment during class initialisation, the storage
 * location is read once, the first time any member of this class is used.
 */
public class Constants {

	/**
	 * Doubles as the folder name in SDPATH.
	 */
	public static final String PREF_ACCOUNT = "kaoderv3";
	
	public static final boolean DEBUG = false;

	/**
	 * 心跳消息默认间隔时间
	 */
	public static final int WIFI_MSG_TIME = 0;

	/**
	 * 动态页面定时休眠时间
	 */
	public static final int DYNAMIC_MOBILE_TIME = 120 * 60 * 1000;
	
	/**
	 * 论坛二级页定时休眠时间
	 */
	public static final int DISCOVER_MOBILE_TIME = 240 * 60 * 1000;
	
	
	/**
	 * 前500内心跳数时间
	 */
	public static final int RECORDS_MOBILE_TIME = 10 * 60 * 1000;

	/**
	 * 个人云存储时间
	 */
	public static final int USERHOME_MOBILE_TIME = 24 * 60 * 60 * 1000;

	/**
	 * 论坛信息页定时休眠时间
	 */
	public static final int POSTDETAIL_MOBILE_TIME = 5 * 60 * 1000;

	/**
	 * 心跳消息时间
	 */
	public static final int MESSAGE_MOBILE_TIME = 10 * 60 * 1000;

	/**
	 * 心跳消息时间--动态
	 */
	public static final int DYNAMICMSG_MOBILE_TIME = 5 * 60 * 1000;

	/**
	 * 论坛缓存时间
	 */
	public static final int FORUMINFO_MOBILE_TIME = 50 * 60 * 100 * 60;

	/**
	 * WIFI 缓存时间 三分钟
	 */
	public static final int WIFI_CACHE_TIME = 3 * 60 * 1000;

	/**
	 * 处理结果
	 */
	public static final int MSG_TASKDONE = 1;
	
	/**
	 * Has a different value from MSG_TASKDONE (2 against 1), so the two results can be told apart
	 * by their number.
	 */
	public static final int MSG_ERR = 2;

	/**
	 * 无网络提示
	 */
	public static final String NETWORK_ERROR = "网络不给力";

	public static final String COLORFUSTB_TMP_DIR = "";


	/** 系统外部存储路径 */
	public static final String SDPATH = Environment
			.getExternalStorageDirectory().getPath()
			+ File.separator
			+ Constants.PREF_ACCOUNT + File.separator;

	/** 系统外部存储临时缓存路径 */
	public static final String SDCACHEPATH = SDPATH + "temp" + File.separator;

	/** 推荐帖子缓存 */
	public static final String RECOMM_CACHE = SDCACHEPATH + "recomm";

	/** 最新帖子缓存 */
	public static final String LATEST_CACHE = SDCACHEPATH + "latest";

	/** 论坛类型缓存 */
	public static final String FORUM_TYPE_CACHE = SDCACHEPATH + "forum_type";

	/** 用户空间 */
	public static final String USER_HOME_CACHE = SDCACHEPATH
			+ R.id.action_settings;

}
