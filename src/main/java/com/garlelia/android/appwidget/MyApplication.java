package com.garlelia.android.appwidget;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import android.text.Editable;

import cn.trinea.android.common.service.impl.ImageCache;
import cn.trinea.android.common.service.impl.ImageSDCardCache;
import cn.trinea.android.common.util.CacheManager;

import com.garlelia.android.utils.FileUtil;

import java.util.LinkedList;
import java.util.List;

/**
 * Customize our own Application that extends from the original
 * Application.
 * 
 */
public class MyApplication extends Application {
	/**
	 * Filled by addActivity and finished by exit(). Nothing here removes entries, so finished
	 * activities stay referenced until the process ends.
	 */
	private List<Activity> mList = new LinkedList<Activity>();
	/**
	 * Filled by addThreadActivity and finished by exitThreadActivity(), separately from mList.
	 */
	private List<Activity> threadList = new LinkedList<Activity>();

	public boolean isSDCardAvaliable = false;
	/**
	 * This directory is separate from Constants.SDCACHEPATH; its name starts with "1kaoderv3", not
	 * "kaoderv3".
	 */
	public static final String mSdcardTempDir = Environment
			.getExternalStorageDirectory().getPath() + "/1kaoderv3/temp";

	private static final String TAG_CACHE = "ImageCache";

	private MyApplication() {
	};

	/**
	 * for 分享标题
	 */
	private static String title;
	/**
	 * 分享描述
	 */
	private static String content;
	private static String thumb;

	/**
	 * @return the thumb
	 */
	public static String getThumb() {
		return thumb;
	}

	/**
	 * @param thumb
	 *            the thumb to set
	 */
	public static void setThumb(String thumb) {
		MyApplication.thumb = thumb;
	}

	/**
	 * 存储编辑文本
	 */
	private static Editable draft;

	/**
	 * @return the draft
	 */
	public static Editable getDraft() {
		return draft;
	}

	/**
	 * @param draft
	 *            the draft to set
	 */
	public static void setDraft(Editable draft) {
		MyApplication.draft = draft;
	}

	/**
	 * @return the title
	 */
	public static String getTitle() {
		return title;
	}

	/**
	 * @param title
	 *            the title to set
	 */
	public static void setTitle(String title) {
		MyApplication.title = title;
	}

	/**
	 * @return the content
	 */
	public static String getContent() {
		return content;
	}

	/**
	 * @param content
	 *            the content to set
	 */
	public static void setContent(String content) {
		MyApplication.content = content;
	}

	/** 全局状态栏高度 **/
	private static int statusbar = 0;

	/** 全局屏幕高度 **/
	private static int height = 0;

	/** 获取系统分辨率比例 **/
	private static float density = 0;

	/** 获取系统当前分辨率 **/
	private static int with = 0;

	/**
	 * @return the statusbar
	 */
	public static int getStatusbar() {
		return statusbar;
	}

	/**
	 * @param statusbar
	 *            the statusbar to set
	 */
	public static void setStatusbar(int statusbar) {
		MyApplication.statusbar = statusbar;
	}

	/**
	 * @return the height
	 */
	public static int getHeight() {
		return height;
	}

	/**
	 * @param height
	 *            the height to set
	 */
	public static void setHeight(int height) {
		MyApplication.height = height;
	}

	/**
	 * @return the density
	 */
	public static float getDensity() {
		return density;
	}

	/**
	 * @param density
	 *            the density to set
	 */
	public static void setDensity(float density) {
		MyApplication.density = density;
	}

	/**
	 * @return the with
	 */
	public static int getWith() {
		return with;
	}

	/**
	 * @param with
	 *            the with to set
	 */
	public static void setWith(int with) {
		MyApplication.with = with;
	}

	// 图片存储缓存事例
	public final static ImageSDCardCache IMAGE_CACHE = CacheManager
			.getImageSDCardCache();
	public final static ImageCache IMAGE_CACHE_AUTO = CacheManager
			.getImageCache();

	/**
	 * singleton
	 */
	private static MyApplication instance;

	/**
	 * @param instance
	 *            the instance to set
	 */
	public static void setInstance(MyApplication instance) {
		MyApplication.instance = instance;
	}

	public static MyApplication getInstance() {
		// If setInstance was never called, this builds a plain object through the private
		// constructor. That object never ran onCreate, so its isSDCardAvaliable stays false.
		if (instance == null) {
			instance = new MyApplication();
		}
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Checked only once at startup; the flag is not updated if storage is mounted or removed
		// later.
		if (FileUtil.isExternalStorageWritable()) {
			isSDCardAvaliable = true;
			System.out.println("isSDCardAvaliable=====" + isSDCardAvaliable);
		}
	}

	// 添加Activity到容器中
	public void addActivity(Activity activity) {
		mList.add(activity);
	}

	// 添加Thread到容器中
	public void addThreadActivity(Activity activity) {
		threadList.add(activity);
	}

	// 遍历所有Activity并finish
	public void exitThreadActivity() {
		try {
			for (Activity activity : threadList) {
				if (activity != null) {
					activity.finish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs in finally, so the process ends even if a finish() call throws; no code after
			// this call in the caller runs.
			System.exit(0);
		}
	}

	// 遍历所有Activity并finish
	public void exit() {
		try {
			for (Activity activity : mList) {
				if (activity != null) {
					activity.finish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			System.exit(0);
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// System.gc is only a request; the runtime may ignore it.
		System.gc();
	}
}
