/*
 * Splash screen that prepares app-wide state, shows a start-screen ad, runs the update check and
 * then hands off to UnLoginHomeActivity. onCreate wipes the main preferences on first install run,
 * stores status bar height and screen metrics in MyApplication, and bumps today's launch count in
 * a per-date preference. getAdIcon then works on a background thread: it fetches the ad URL and
 * update info and posts the ad bitmap to mHandler as what 1, arg1 100. The handler shows the
 * bitmap and either starts executeUpdate or jumps to the home screen after 2 seconds. Any failure
 * on the worker waits 800 ms and jumps straight to goAcitvity.
 */
package com.garlelia.android.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garlelia.android.R;
import com.garlelia.android.appwidget.API;
import com.garlelia.android.appwidget.APIException;
import com.garlelia.android.appwidget.Constants;
import com.garlelia.android.appwidget.MyApplication;
import com.garlelia.android.bean.Mresult;
import com.garlelia.android.utils.FileUtil;
import com.garlelia.android.view.ScrollTab;
import com.garlelia.android.view.MyToast;
import com.garlelia.android.view.UpdateDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {
	private static final String ALBUM_PATH = Environment
			.getExternalStorageDirectory() + "/temp/";// 这个是保存图片的路径
	private RelativeLayout mainRLayout;
	private ScrollTab mScrollLayout;
	private LinearLayout pointLLayout;
	/* 装载点的数组 */
	private ImageView[] imgs;
	/* 记录当前选中位置 */
	private int currentItem;
	private Button startBtn;
	private LinearLayout animLayout;
	private LinearLayout leftLayout;
	private LinearLayout rightLayout;
	private Runnable runnable;
	private ImageView iv_splash_ad;// 闪屏广告位
	private Handler mHandler;
	private SharedPreferences sp;
	private SharedPreferences dataSp;// 用于记录广告访问信息的存储
	private SharedPreferences isFirstStartSp;// 用于判断是否第一次启动app,第一次就清除掉其他别的存储痕迹
	/**
	 * Update response holding upgradecode and downurl; the worker thread assigns it before sending
	 * the what 1 message, so the handler can read it on the main thread.
	 */
	private JSONObject updateJSON = null;
	private boolean isFirstUse;
	private Mresult mresult = new Mresult();
	private UpdateDialog updateDialog;
	private AlertDialog dialog;
	/**
	 * First set to the ad URL by getAdIcon, then replaced with downurl in executeUpdate before
	 * downLoadApk reads it.
	 */
	private String newVersionUrl;
	private int count;
	long end_time;

	@Override
	@SuppressLint("HandlerLeak")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_splash);
		sp = this.getSharedPreferences("kaoderv3", MODE_PRIVATE);
		dataSp = this.getSharedPreferences("advertisement", MODE_PRIVATE);
		isFirstStartSp = this.getSharedPreferences("isFirstStart",
				MODE_PRIVATE);
		// The flag defaults to true, so the wipe of every entry in sp, including the auth entry,
		// runs until the flag is written false.
		if (isFirstStartSp.getBoolean("isFirst", true)) {
			sp.edit().remove("garlelia_auth").commit();
			sp.edit().clear().commit();
			isFirstStartSp.edit().putBoolean("isFirst", false).commit();
		}
		iv_splash_ad = (ImageView) findViewById(R.id.iv_splash_ad);
		// --------获取状态栏高度-------
		Class<?> statusbars = null;
		Object obj_statusbar = null;
		String statusbar_height = null;
		int sbar = 0;
		// 获取状态栏高度
		try {
			// Reads the id of the internal status_bar_height dimen by reflection and resolves it
			// to pixels; any failure leaves sbar at 0, and 0 is what gets stored.
			statusbars = Class.forName("com.android.internal.R$dimen");
			obj_statusbar = statusbars.newInstance();
			statusbar_height = statusbars.getField("status_bar_height").get(
					obj_statusbar).toString();
			int x = Integer.parseInt(statusbar_height);
			sbar = getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		MyApplication.setStatusbar(sbar);// 设置状态栏高度
		
		DisplayMetrics dm = new DisplayMetrics(); 
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    MyApplication.setWith(dm.widthPixels);//获取屏幕宽度
	    MyApplication.setDensity(dm.density);//获取缩放比例
	    MyApplication.setHeight(dm.heightPixels);//获取屏幕高度
		
		if (!checkSDCard()) {
			MyToast.makeText(this, "SD卡不可用", 0, 0).show();
		}
		MobclickAgent.updateOnlineConfig(this);
		// Created in onCreate, so it runs on the main thread; what 18 and 19 route to navigation
		// and view setup, and what 1 with arg1 100 is the ready message from getAdIcon or
		// checkUpdate.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 18) {
					goAcitvity();
				} else if (msg.what == 19) {
					initView();
				}
				
				if(msg.what == 1){
					if (msg.arg1 == 100) {
						try {
							Bitmap bitmap = (Bitmap) msg.obj;
							iv_splash_ad.setImageBitmap(bitmap);
							end_time = System.currentTimeMillis();
							Log.e("TAG", (end_time-start_time)
									+ "===========================================");
							// A nonzero upgradecode replaces the timed jump with the update flow;
							// when the message comes from checkUpdate, obj is null and the ad view
							// is cleared.
							if(updateJSON.getInt("upgradecode")!=0){
								executeUpdate(updateJSON);
							}else{
								postDelayed(runnable, 2000);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		};
		
		// Keeps counts for the current day only. Example: three launches yesterday leave
		// yesterday's key at 3; the first launch today sees 3, clears the store, and today's count
		// goes from 0 to 1.
		Calendar   cal   =   Calendar.getInstance(); 
		cal.add(Calendar.DATE,   -1); 
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String yesterday = sdf.format(cal.getTime());
		int yesterdayCount = dataSp.getInt(yesterday, 0);
		if(yesterdayCount != 0){
			dataSp.edit().clear().commit();
		}
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		// This local shadows the count field; the incremented value is committed before getAdIcon
		// starts, so the worker sees it.
		int count = dataSp.getInt(df.format(new Date()), 0);
		// 每一次启动该值都会增加
		count = count + 1;
		// 将增加后的值重写存入存储中
		dataSp.edit().putInt(df.format(new Date()), count).commit();
		// runnable is assigned after this call, but the handler reads it only while processing the
		// ad message, which cannot run on the main thread until onCreate returns.
		getAdIcon();

		runnable = new Runnable() {
			@Override
			public void run() {
				goAcitvity();
			};
		};
	}
	long start_time;
	private  void getAdIcon(){
		// start_time and end_time only feed the elapsed-time log in the handler.
		start_time = System.currentTimeMillis();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject json = new API().getOnStart();
					// A cached picture from an earlier launch is preferred; decodeFile gives null
					// when no cache file exists yet.
					Bitmap bmp = BitmapFactory.decodeFile(getCacheDir()
							+ "/advertisement0x0.jpg");
					if (json.getInt("errno") == 0) {
						Message msg = Message.obtain(mHandler);
						final String adUrl = newVersionUrl = json.getJSONObject("data")
								.getString("url");
						// The second request fetches update info for the installed version name
						// and must finish before the message is sent, because the handler reads
						// updateJSON.
						json = new API().updateGarlelia(getVersionName());
						updateJSON = json;
						if (bmp != null) {
							msg.obj = bmp;
						} else {
							// On a cache miss the image is downloaded on this worker thread; a
							// failed download gives null, which the handler then shows as an empty
							// image.
							bmp= getHttpBitmap(adUrl);
							msg.obj = bmp;
						}
						sp.edit().putString("newVersionUrl", adUrl)
								.commit();
						msg.arg1 = 100;
						msg.what = 1;
						msg.sendToTarget();
						/*
						 * 记下当天访问成功次数，如果==1，表示该天第一次访问成功，这时把广告图保存到缓存目录
						 */
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
						int count = dataSp.getInt(df.format(new Date()), 0);
						// A count of 1 means the first launch today, so the ad is downloaded again
						// and the cache file is rewritten once a day.
						if (count == 1) {
							savePicture(getHttpBitmap(adUrl));
						}
					} else {
						// A nonzero errno skips the ad and the update check; after a short pause
						// the home screen opens from this worker thread.
						Thread.sleep(800);
						goAcitvity();
					}
				} catch (APIException e) {
					try {
						Thread.sleep(800);
						goAcitvity();
					} catch (Exception e1) {
					}
				} catch (Exception e) {
					try {
						Thread.sleep(800);
						goAcitvity();
					} catch (Exception e1) {
					}
				}
			}

		}).start();
	}
	
	/**
	 * 获取网络图片资源
	 * @param url
	 * @return
	 */
	public Bitmap getHttpBitmap(String url) {
		URL pictureUrl = null;
		Bitmap bitmap = null;
		// Returns null on a malformed URL or an I/O error; decodeStream also gives null when the
		// bytes are not a decodable image.
		try {
			pictureUrl = new URL(url);
			InputStream in = pictureUrl.openStream();
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	
	/*
	 * 把广告图保存到缓存目录
	 */
	public void savePicture(Bitmap bitmap) {
		// A failed download passes null here, and the existing cache file is then kept unchanged.
		if (bitmap == null) {
			return;
		}
		// The same path getAdIcon decodes on startup.
		String pictureName = getCacheDir()
				+ "/advertisement0x0.jpg";
		File file = new File(pictureName);
		FileOutputStream out;
		try {
			out = new FileOutputStream(file);
			// Overwrites the file with a JPEG at quality 100.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		
	}

	/**
	 * When Constants.SDPATH is missing, creates it and then a "temp" directory under it. mkdir
	 * makes one level, so the parent of SDPATH must already exist. The result reflects only
	 * writability, not whether mkdir succeeded.
	 */
	private boolean checkSDCard() {
		boolean isWriter = FileUtil.isExternalStorageWritable();
		if (isWriter) {
			String SDPATH = Constants.SDPATH;
			File f1 = new File(SDPATH);
			if (!f1.exists() || !f1.isDirectory()) {
				f1.mkdir();
				SDPATH += "temp";
				File f2 = new File(SDPATH);
				f2.mkdir();
			}
		}
		return isWriter;
	}

	/**
	 * Called from the handler, from runnable, and from worker threads; finish removes the splash
	 * from the back stack, so Back does not return here.
	 */
	public void goAcitvity() {
		Intent intent = new Intent(this, UnLoginHomeActivity.class);
		intent.putExtra("is_from_splash", true);
		startActivity(intent);
		finish();
	}

	/**
	 * With no network, this only sleeps 1 second on the calling thread. Otherwise it sends the
	 * same what 1, arg1 100 message as getAdIcon, but without a bitmap.
	 */
	public void checkUpdate() {
		if (!mresult.checkNetState(this)) {
			try {
				Thread.sleep(1000);
			} catch (Exception e1) {
			}
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject json = new API().updateGarlelia(getVersionName());
						Message msg = Message.obtain(mHandler);
						updateJSON = json;
						msg.arg1 = 100;
						msg.what = 1;
						msg.sendToTarget();
					} catch (APIException e) {
						try {
							Thread.sleep(800);
							goAcitvity();
						} catch (Exception e1) {
						}
					} catch (Exception e) {
						try {
							Thread.sleep(800);
							goAcitvity();
						} catch (Exception e1) {
						}
					}
				}
			}).start();
		}
	}

	private String getVersionName() throws Exception {
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);
		return packInfo.versionName;
	}

	/**
	 * Opcode 1 asks the user first, opcode 2 downloads at once, and 0 or any other value only logs
	 * or does nothing, leaving navigation to other paths.
	 */
	public void executeUpdate(JSONObject json) {
		try {
			// 升级操作码：0：不需升级，1：通知升级，2：强制升级
			int opcode = json.getInt("upgradecode");
			switch (opcode) {
			case 0:
				Log.i("SplashActivity", "已经是最新版本了...跳转");
				break;
			case 1:
				this.newVersionUrl = json.getString("downurl");
				alertUpdate();
				break;
			case 2:
				this.newVersionUrl = json.getString("downurl");
				downLoadApk();
				break;
			}
		} catch (JSONException e) {
			mresult.printError("JSONException:" + e.getMessage());
		}
	}

	/**
	 * Back dismisses the dialog and moves on to the home screen; download starts downLoadApk and
	 * leaves the splash showing its progress dialog.
	 */
	public void alertUpdate() {
		updateDialog = new UpdateDialog(this, R.style.ForumDetailDialog,
				new UpdateDialog.UpdateDialogListener() {
					@Override
					public void onClick(View view) {
						switch (view.getId()) {
						case R.id.bt_update_back:
							updateDialog.dismiss();
							goAcitvity();
							break;
						case R.id.bt_update_download:
							downLoadApk();
							updateDialog.dismiss();
							break;
						}
					}
				});
		updateDialog.show();
	}

	@SuppressLint("NewApi")
	protected void downLoadApk() {
		// With no network, only a toast is shown and no navigation happens here.
		if (!mresult.checkNetState(this)) {
			MyToast.makeText(this, "网络不给力", 0, 0).show();
		} else {
			final ProgressDialog pd;
			pd = new ProgressDialog(this);
			pd.setCanceledOnTouchOutside(false);
			// A single space replaces the default number text, so only the bar shows.
			pd.setProgressNumberFormat(" ");
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// The dialog cannot be cancelled, so the user waits until the download ends or fails.
			pd.setCancelable(false);
			pd.setMessage("正在下载更新");
			pd.show();
			// The worker downloads newVersionUrl, reporting progress through pd, waits 3 seconds,
			// and then launches the installer. On any exception it dismisses the dialog and opens
			// the home screen.
			new Thread() {
				@Override
				public void run() {
					try {
						File file = FileUtil.getFileFromServer(newVersionUrl,
								pd);
						sleep(3000);
						installApk(file);
						pd.dismiss(); // 结束掉进度条对话框
					} catch (Exception e) {
						Message msg = Message.obtain(mHandler);
						msg.what = -1;
						msg.sendToTarget();
						pd.dismiss(); // 结束掉进度条对话框
						goAcitvity();
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	protected void installApk(File file) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// FLAG_ACTIVITY_NEW_TASK lets the installer be started from the worker thread that calls
		// this.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Sets the analytics session continuation window to 30000 ms, or 30 seconds.
		MobclickAgent.setSessionContinueMillis(30000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		/**
		 * 对话框防止内存泄漏必须在onDestroy里关闭掉对话框
		 */
		if (updateDialog != null) {
			updateDialog.dismiss();
			updateDialog = null;
		}
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

}
