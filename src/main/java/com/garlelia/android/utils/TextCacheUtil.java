/*
 * Stores screen text as files, one per key, each named by a fixed prefix, the ids passed in and a
 * numeric suffix. Most read methods pick a freshness window from the network state (short on
 * Wi-Fi, longer on mobile, unlimited otherwise) and pass the path and window to readCache, which
 * returns the file's text or null. Write methods build the same path strings and hand them to
 * writeTextCache, so a read finds data only when its key matches a write's key exactly. Reads,
 * writes and deleteCache all do nothing, or return null, when FileUtil reports external storage as
 * not writable.
 */
package com.garlelia.android.utils;

import android.content.Context;
import android.util.Log;

import com.garlelia.android.appwidget.Constants;

import java.io.File;
import java.io.IOException;

/**
 * Holds no state; every member is static and all persistence lives in the file at each built path.
 */
public class TextCacheUtil {
	
	/**
	 * These values index the four keys in readMessage and pick the case in writeMessage, so 0 to 3
	 * are the only types that reach a file.
	 */
	public static final int MSG_TYPE_COMMENT = 0;
	public static final int MSG_TYPE_MESSAGE = 1;
	public static final int MSG_TYPE_LETTER = 2;
	public static final int MSG_TYPE_NOTICE = 3;
	
	//我的首页
	public static String readUserHome(Context context){
		Log.i("缓存", "我的首页缓存文件："+Constants.USER_HOME_CACHE);
		// getNetworkState is called up to twice. Wi-Fi allows 3 minutes (180000 ms) and mobile a
		// full day (86400000 ms). Any other state passes -1, so with no network any stored file is
		// returned. Example: on Wi-Fi, a file written 100000 ms ago is read, and one written
		// 200000 ms ago gives null.
		return NetworkUtils.getNetworkState(context)==NetworkUtils.NETWORK_WIFI?readCache(Constants.USER_HOME_CACHE, 3*60*1000):
			   NetworkUtils.getNetworkState(context)==NetworkUtils.NETWORK_MOBILE?readCache(Constants.USER_HOME_CACHE, 24*60*60*1000):readCache(Constants.USER_HOME_CACHE, -1);
	}
	//版块分类
	public static String readForumTypes(Context context){
		// Windows here are 30 minutes on Wi-Fi and 4 hours (14400000 ms) on mobile, the longest
		// Wi-Fi window in this class.
		return NetworkUtils.getNetworkState(context)==NetworkUtils.NETWORK_WIFI?readCache(Constants.FORUM_TYPE_CACHE, 30*60*1000):
			   NetworkUtils.getNetworkState(context)==NetworkUtils.NETWORK_MOBILE?readCache(Constants.FORUM_TYPE_CACHE, 4*60*60*1000):readCache(Constants.FORUM_TYPE_CACHE, -1);
	}
	//推荐版块
	public static String readRecommForums(Context context){
		// Same 3-minute Wi-Fi and 4-hour mobile windows as the latest-forums reader below.
		return NetworkUtils.getNetworkState(context)==NetworkUtils.NETWORK_WIFI?readCache(Constants.RECOMM_CACHE, 3*60*1000):
			   NetworkUtils.getNetworkState(context)==NetworkUtils.NETWORK_MOBILE?readCache(Constants.RECOMM_CACHE, 4*60*60*1000):readCache(Constants.RECOMM_CACHE, -1);
	}
	//最新版块
	public static String readLatestForums(Context context){
		return NetworkUtils.getNetworkState(context)==NetworkUtils.NETWORK_WIFI?readCache(Constants.LATEST_CACHE, 3*60*1000):
			   NetworkUtils.getNetworkState(context)==NetworkUtils.NETWORK_MOBILE?readCache(Constants.LATEST_CACHE, 4*60*60*1000):readCache(Constants.LATEST_CACHE, -1);
	}
	//草稿箱
	public static String readDrafts(Context context){
		// Drafts live at "ds9372934". The collection key uses the same number, but the different
		// prefix keeps the two files apart.
		return NetworkUtils.getNetworkState(context)==NetworkUtils.NETWORK_WIFI?readCache(Constants.SDCACHEPATH+"ds"+9372934, 3*60*1000):
			   NetworkUtils.getNetworkState(context)==NetworkUtils.NETWORK_MOBILE?readCache(Constants.SDCACHEPATH+"ds"+9372934, 4*60*60*1000):readCache(Constants.SDCACHEPATH+"ds"+9372934, -1);
	}
	//分类版块
	public static String readForumsByType(Context context,int typeid){
		// typeid is joined straight to the suffix as text, e.g. typeid 5 gives "fbt58324352";
		// writeForumsByType builds the identical string.
		return NetworkUtils.getNetworkState(context)==NetworkUtils.NETWORK_WIFI?readCache(Constants.SDCACHEPATH+"fbt"+typeid+"8324352", 3*60*1000):
			   NetworkUtils.getNetworkState(context)==NetworkUtils.NETWORK_MOBILE?readCache(Constants.SDCACHEPATH+"fbt"+typeid+"8324352", 4*60*60*1000):readCache(Constants.SDCACHEPATH+"fbt"+typeid+"8324352", -1);
	}
	//读取自己个人中心
	public static String readMyPersonalCenter(Context context){
		// The personal-centre and "my" list readers use 3 minutes on Wi-Fi and 2 hours (7200000
		// ms) on mobile.
		return NetworkUtils.getNetworkState(context)==NetworkUtils.NETWORK_WIFI?readCache(Constants.SDCACHEPATH+"mpc"+9372929, 3*60*1000):
			   NetworkUtils.getNetworkState(context)==NetworkUtils.NETWORK_MOBILE?readCache(Constants.SDCACHEPATH+"mpc"+9372929, 2*60*60*1000):readCache(Constants.SDCACHEPATH+"mpc"+9372929, -1);
	}
	//读取他人个人中心
	public static String readHisPersonalCenter(Context context,String uid){
		// uid follows an underscore, e.g. "mpc9372929_42". Because this is string concatenation, a
		// null uid becomes the text "null" rather than throwing.
		return NetworkUtils.getNetworkState(context)==NetworkUtils.NETWORK_WIFI?readCache(Constants.SDCACHEPATH+"mpc"+9372929+"_"+uid, 3*60*1000):
			   NetworkUtils.getNetworkState(context)==NetworkUtils.NETWORK_MOBILE?readCache(Constants.SDCACHEPATH+"mpc"+9372929+"_"+uid, 2*60*60*1000):readCache(Constants.SDCACHEPATH+"mpc"+9372929+"_"+uid, -1);
	}
	//我的版块
	public static String readMyForum(Context context){
		// Reads the file that writeMyForum stores at "mf9372930".
		return NetworkUtils.getNetworkState(context)==NetworkUtils.NETWORK_WIFI?readCache(Constants.SDCACHEPATH+"mf"+9372930, 3*60*1000):
			   NetworkUtils.getNetworkState(context)==NetworkUtils.NETWORK_MOBILE?readCache(Constants.SDCACHEPATH+"mf"+9372930, 2*60*60*1000):readCache(Constants.SDCACHEPATH+"mf"+9372930, -1);
	}
	//我的粉丝
	public static String readMyFans(Context context){
		return  NetworkUtils.getNetworkState(context)==NetworkUtils.NETWORK_WIFI?readCache(Constants.SDCACHEPATH+"mfs"+9372931, 3*60*1000):
				NetworkUtils.getNetworkState(context)==NetworkUtils.NETWORK_MOBILE?readCache(Constants.SDCACHEPATH+"mfs"+9372931, 2*60*60*1000):readCache(Constants.SDCACHEPATH+"mfs"+9372931, -1);
	}
	//我的关注
	public static String readMyFollow(Context context){
		return   NetworkUtils.getNetworkState(context)==NetworkUtils.NETWORK_WIFI?readCache(Constants.SDCACHEPATH+"mfw"+9372932, 3*60*1000):
			NetworkUtils.getNetworkState(context)==NetworkUtils.NETWORK_MOBILE?readCache(Constants.SDCACHEPATH+"mfw"+9372932, 2*60*60*1000):readCache(Constants.SDCACHEPATH+"mfw"+9372932, -1);
	}
	//我的帖子
	public static String readMyThread(Context context){
		return NetworkUtils.getNetworkState(context)==NetworkUtils.NETWORK_WIFI?readCache(Constants.SDCACHEPATH+"mt"+9372933, 3*60*1000):
			   NetworkUtils.getNetworkState(context)==NetworkUtils.NETWORK_MOBILE?readCache(Constants.SDCACHEPATH+"mt"+9372933, 2*60*60*1000):readCache(Constants.SDCACHEPATH+"mt"+9372933, -1);
	}
	//我的收藏
	public static String readCollect(Context context){
		// Reads the collection file at "ct9372934".
		return NetworkUtils.getNetworkState(context)==NetworkUtils.NETWORK_WIFI?readCache(Constants.SDCACHEPATH+"ct"+9372934, 3*60*1000):
			NetworkUtils.getNetworkState(context)==NetworkUtils.NETWORK_MOBILE?readCache(Constants.SDCACHEPATH+"ct"+9372934, 2*60*60*1000):readCache(Constants.SDCACHEPATH+"ct"+9372934, -1);
	}
	//版块动态
	public static String readForumDynamic(Context context,int fid){
		// The expression starts with a string, so fid and 8324353 are joined as text, not added.
		// fid 7 gives "fdy78324353", the same name writeForumDynamic writes.
		return NetworkUtils.getNetworkState(context)==NetworkUtils.NETWORK_WIFI?readCache(Constants.SDCACHEPATH+"fdy"+fid+8324353, 3*60*1000):
			   NetworkUtils.getNetworkState(context)==NetworkUtils.NETWORK_MOBILE?readCache(Constants.SDCACHEPATH+"fdy"+fid+8324353, 2*60*60*1000):readCache(Constants.SDCACHEPATH+"fdy"+fid+8324353, -1);
	}
	//版块分类动态
	public static String readClassDynamic(Context context,int fid){
		// Matches the key built by writeForumClassDynamic.
		return NetworkUtils.getNetworkState(context)==NetworkUtils.NETWORK_WIFI?readCache(Constants.SDCACHEPATH+"fcdy"+fid+8324354, 3*60*1000):
			   NetworkUtils.getNetworkState(context)==NetworkUtils.NETWORK_MOBILE?readCache(Constants.SDCACHEPATH+"fcdy"+fid+8324354, 2*60*60*1000):readCache(Constants.SDCACHEPATH+"fcdy"+fid+8324354, -1);
	}
	//版块模块动态
	public static String readModuleDynamic(Context context,int fid){
		// Matches the key built by writeForumModnameDynamic.
		return NetworkUtils.getNetworkState(context)==NetworkUtils.NETWORK_WIFI?readCache(Constants.SDCACHEPATH+"fmdy"+fid+8324355, 3*60*1000):
			   NetworkUtils.getNetworkState(context)==NetworkUtils.NETWORK_MOBILE?readCache(Constants.SDCACHEPATH+"fmdy"+fid+8324355, 2*60*60*1000):readCache(Constants.SDCACHEPATH+"fmdy"+fid+8324355, -1);
	}
	//帖子详情
	public static String readPostDetail(Context context,int fid, int tid){
		// Post detail has the shortest positive windows: 10 seconds on Wi-Fi and 5 minutes on
		// mobile. fid 3 and tid 10 give "pd3_108324355".
		return NetworkUtils.getNetworkState(context)==NetworkUtils.NETWORK_WIFI?readCache(Constants.SDCACHEPATH+"pd"+fid+"_"+tid+8324355, 10*1000):
			   NetworkUtils.getNetworkState(context)==NetworkUtils.NETWORK_MOBILE?readCache(Constants.SDCACHEPATH+"pd"+fid+"_"+tid+8324355, 5*60*1000):readCache(Constants.SDCACHEPATH+"pd"+fid+"_"+tid+8324355, -1);
	}
	//版块信息
	public static String readForumInfo(Context context, int fid, boolean isLogin){
		// isLogin is written into the name as "true" or "false", so logged-in and logged-out data
		// sit in separate files, e.g. "fi12true8324356". The mobile window is 5 hours.
		return NetworkUtils.getNetworkState(context)==NetworkUtils.NETWORK_WIFI?readCache(Constants.SDCACHEPATH+"fi"+fid+isLogin+8324356, 3*60*1000):
			   NetworkUtils.getNetworkState(context)==NetworkUtils.NETWORK_MOBILE?readCache(Constants.SDCACHEPATH+"fi"+fid+isLogin+8324356, 5*60*60*1000):readCache(Constants.SDCACHEPATH+"fi"+fid+isLogin+8324356, -1);
	}
	//消息
	public static String readMessage(Context context,int type){
		// Indexed by type in MSG_TYPE_* order. A type outside 0 to 3 throws
		// ArrayIndexOutOfBoundsException before any file is touched.
		String[] arr = {"mc8324357","mm8324358","mp8324359","mn8324360"};
		// With a window of 0, readCache returns text only if the file's modification time is later
		// than now. On Wi-Fi this gives null for any normally dated file. Mobile allows 10
		// minutes.
		return NetworkUtils.getNetworkState(context)==NetworkUtils.NETWORK_WIFI?readCache(Constants.SDCACHEPATH+arr[type], 0):
			NetworkUtils.getNetworkState(context)==NetworkUtils.NETWORK_MOBILE?readCache(Constants.SDCACHEPATH+arr[type], 10*60*1000):readCache(Constants.SDCACHEPATH+arr[type], -1);
	}
	//私信记录
	public static String readPrivateRecords(Context context, int pmid, int fromuid){
		// Uses the same 0 and 10-minute windows as messages. The key holds both ids, e.g. pmid 4
		// and fromuid 9 give "prs4_98324361".
		return NetworkUtils.getNetworkState(context)==NetworkUtils.NETWORK_WIFI?readCache(Constants.SDCACHEPATH+"prs"+pmid+"_"+fromuid+8324361, 0):
			NetworkUtils.getNetworkState(context)==NetworkUtils.NETWORK_MOBILE?readCache(Constants.SDCACHEPATH+"prs"+pmid+"_"+fromuid+8324361, 10*60*1000):readCache(Constants.SDCACHEPATH+"prs"+pmid+"_"+fromuid+8324361, -1);
	}
	//读取评论
	public static String readAllComments(Context context, int fid, int tid){
		// Shares the "ac" prefix with article content; the suffixes 8324362 and 8324366 keep
		// comments and article text in different files.
		return NetworkUtils.getNetworkState(context)==NetworkUtils.NETWORK_WIFI?readCache(Constants.SDCACHEPATH+"ac"+fid+"_"+tid+8324362, 0):
			NetworkUtils.getNetworkState(context)==NetworkUtils.NETWORK_MOBILE?readCache(Constants.SDCACHEPATH+"ac"+fid+"_"+tid+8324362, 5*60*1000):readCache(Constants.SDCACHEPATH+"ac"+fid+"_"+tid+8324362, -1);
	}
	//读取评论回复
	public static String readCommentReply(Context context,int fid, int replyid){
		// The key is built once into temp and reused in all three branches; it matches the key
		// from writeCommentReply.
		String temp = "cr"+fid+"_"+replyid+"8324363";
		return NetworkUtils.getNetworkState(context)==NetworkUtils.NETWORK_WIFI?readCache(Constants.SDCACHEPATH+temp, 0):
			NetworkUtils.getNetworkState(context)==NetworkUtils.NETWORK_MOBILE?readCache(Constants.SDCACHEPATH+temp, 5*60*1000):readCache(Constants.SDCACHEPATH+temp, -1);
	}
	//读取留言
	public static String readLeftWords(Context context,int fid, int mid){
		// Same 0 and 5-minute windows as comments and replies.
		String temp = "lw"+fid+"_"+mid+"8324364";
		return NetworkUtils.getNetworkState(context)==NetworkUtils.NETWORK_WIFI?readCache(Constants.SDCACHEPATH+temp, 0):
			NetworkUtils.getNetworkState(context)==NetworkUtils.NETWORK_MOBILE?readCache(Constants.SDCACHEPATH+temp, 5*60*1000):readCache(Constants.SDCACHEPATH+temp, -1);
	}
	//读取帖子列表
	public static String readPostList(Context context,int fid,int stopicid){
		// Post lists allow 3 minutes on Wi-Fi and 5 minutes on mobile.
		String temp = "pl"+fid+"_"+stopicid+"8324365";
		return NetworkUtils.getNetworkState(context)==NetworkUtils.NETWORK_WIFI?readCache(Constants.SDCACHEPATH+temp, 3*60*1000):
			NetworkUtils.getNetworkState(context)==NetworkUtils.NETWORK_MOBILE?readCache(Constants.SDCACHEPATH+temp, 5*60*1000):readCache(Constants.SDCACHEPATH+temp, -1);
	}
	//读取文章内容，不过期
	public static String readArticleContent(Context context,int fid, int tid){
		// Ignores context and network state and always passes -1, so a stored article is returned
		// however old it is.
		String temp = "ac"+fid+"_"+tid+"8324366";
		return readCache(Constants.SDCACHEPATH+temp, -1);
	}
	
	//我的首页
	public static void writeUserHome(String source){
		// No timestamp is stored with the text. readCache measures age from the file's
		// modification time, so each write here restarts the window.
		writeTextCache(Constants.USER_HOME_CACHE, source);
	}
	//版块分类
	public static void writeForumTypes(String source){
		writeTextCache(Constants.FORUM_TYPE_CACHE,source);
	}
	//推荐版块
	public static void writeRecommForums(String source){
		writeTextCache(Constants.RECOMM_CACHE, source);
	}
	//最新版块
	public static void writeLatestForums(String source){
		writeTextCache(Constants.LATEST_CACHE, source);
	}
	//分类版块
	public static void writeForumsByType(String source,int typeid){
		// Must stay identical to readForumsByType's string, or reads will never find this file.
		writeTextCache(Constants.SDCACHEPATH+"fbt"+typeid+"8324352", source);
	}
	//版块动态
	public static void writeForumDynamic(String source,int fid){
		// Prints the key name to standard output before writing.
		System.out.println("fdy"+fid+"8324353");
		writeTextCache(Constants.SDCACHEPATH+"fdy"+fid+"8324353", source);
	}
	//版块分类动态
	public static void writeForumClassDynamic(String source,int fid){
		writeTextCache(Constants.SDCACHEPATH+"fcdy"+fid+"8324354", source);
	}
	//版块模块动态
	public static void writeForumModnameDynamic(String source,int fid){
		writeTextCache(Constants.SDCACHEPATH+"fmdy"+fid+"8324355", source);
	}
	//版块类名动态
	public static void writeModuleClassDynamic(String source,int fid){
		// Writes "fmdy"+fid+"8324354": the module-dynamic prefix with the class-dynamic suffix.
		writeTextCache(Constants.SDCACHEPATH+"fmdy"+fid+"8324354", source);
	}
	//帖子详情
	public static void writePostDetail(String source, int fid,int tid){
		writeTextCache(Constants.SDCACHEPATH+"pd"+fid+"_"+tid+"8324355", source);
	}
	//版块信息
	public static void writeForumInfo(String source, int fid, boolean isLogin){
		// Same key as readForumInfo, including the login flag as text.
		writeTextCache(Constants.SDCACHEPATH+"fi"+fid+isLogin+8324356, source);
	}
	//自己个人中心
	public static void writeMyPersonalCenter(String source){
		writeTextCache(Constants.SDCACHEPATH+"mpc"+9372929, source);
	}
	//他人个人中心
	public static void writeHisPersonalCenter(String source,String uid){
		// One file per uid under the personal-centre key.
		writeTextCache(Constants.SDCACHEPATH+"mpc"+9372929+"_"+uid, source);
	}
	//我的版块
	public static void writeMyForum(String source){
		writeTextCache(Constants.SDCACHEPATH+"mf"+9372930, source);
	}
	//我的粉丝
	public static void writeMyFans(String source){
		writeTextCache(Constants.SDCACHEPATH+"mfs"+9372931, source);
	}
	//我的关注
	public static void writeMyFollow(String source){
		writeTextCache(Constants.SDCACHEPATH+"mfw"+9372932, source);
	}
	//我的帖子
	public static void writeMyThread(String source){
		writeTextCache(Constants.SDCACHEPATH+"mt"+9372933, source);
	}
	//我的收藏
	public static void writeCollect(String source){
		writeTextCache(Constants.SDCACHEPATH+"ct"+9372934, source);
	}
	//草稿箱
	public static void writeDrafts(String source){
		writeTextCache(Constants.SDCACHEPATH+"ds"+9372934, source);
	}
	//消息
	public static void writeMessage(String source,int type){
		// Only types 0 to 3 write. Any other value matches no case, and nothing is stored.
		switch(type){
		case 0:
			writeTextCache(Constants.SDCACHEPATH+"mc"+8324357, source);
			break;
		case 1:
			writeTextCache(Constants.SDCACHEPATH+"mm"+8324358, source);
			break;
		case 2:
			writeTextCache(Constants.SDCACHEPATH+"mp"+8324359, source);
			break;
		case 3:
			writeTextCache(Constants.SDCACHEPATH+"mn"+8324360, source);
			break;
		}
	}
	//私信记录
	public static void writePrivateRecords(String source, int pmid, int fromuid){
		writeTextCache(Constants.SDCACHEPATH+"prs"+pmid+"_"+fromuid+8324361, source);
	}
	//评论
	public static void writeAllComments(String source,int fid,int tid){
		writeTextCache(Constants.SDCACHEPATH+"ac"+fid+"_"+tid+8324362, source);
	}
	//评论回复
	public static void writeCommentReply(String source,int fid,int replyid){
		writeTextCache(Constants.SDCACHEPATH+"cr"+fid+"_"+replyid+8324363, source);
	}
	//留言
	public static void writeLeftWords(String source,int fid,int mid){
		writeTextCache(Constants.SDCACHEPATH+"lw"+fid+"_"+mid+8324364, source);
	}
	//帖子列表
	public static void writePostList(String source,int fid,int stopicid){
		writeTextCache(Constants.SDCACHEPATH+"pl"+fid+"_"+stopicid+8324365, source);
	}
	//文章内容
	public static void writeArticleContent(String source,int fid,int tid){
		writeTextCache(Constants.SDCACHEPATH+"ac"+fid+"_"+tid+8324366, source);
	}
	
	/**
	 * Failures are silent. When storage is not writable nothing happens, and an IOException from
	 * FileUtil is printed and dropped, so callers cannot tell whether the file was written.
	 */
	public static void writeTextCache(String path,String source){
		if (FileUtil.isExternalStorageWritable()){
			try{
				File file = new File(path);
				FileUtil.writeTextFile(file, source);
			}catch(IOException ex){
				System.out.println("IOException"+ex.getMessage());
			}
		}
	}
	
	// cacheTime in milliseconds; -1 means the cache never expires
	public static String readCache(String path,int cacheTime){
		// Starts as null, so every skipped branch returns null: unwritable storage, missing file,
		// expired window or read error.
		String result = null;
		if (FileUtil.isExternalStorageWritable()){
			File file = new File(path);
			// A directory at the path is treated the same as a missing file.
			if(file.exists()&&file.isFile()){
				// Only -1 skips the age check. Any other negative value goes through the check
				// below and acts like 0.
				if(cacheTime==-1){
					try {
						result = FileUtil.readTextFile(file);
					} catch (IOException e) {
						System.out.println("IOException"+e.getMessage());
					}
				}else{
					try {
						// Age is the milliseconds since the last write, and temp - cacheTime < 0
						// means age < cacheTime, so a file exactly cacheTime old counts as
						// expired. Example: with cacheTime 300000, an age of 299999 reads the file
						// and an age of 300000 returns null.
						long temp = System.currentTimeMillis()-file.lastModified();
						if(temp-cacheTime<0){
							Log.i("读取缓存文件成功", "读取缓存文件成功===========");
							result = FileUtil.readTextFile(file);
						}
					} catch (IOException e) {
						System.out.println("IOException"+e.getMessage());
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Deletes only if storage is writable and the path names an existing regular file; a directory
	 * or absent path is left alone.
	 */
	public static void deleteCache(String path){
		if (FileUtil.isExternalStorageWritable()){
			File file = new File(path);
			if(file.exists()&&file.isFile()){
				FileUtil.deleteFile(file);
			}
		}
	}

}
