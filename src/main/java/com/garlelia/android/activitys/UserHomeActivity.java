/*
 * Shows the signed-in user's forum home list with a title-bar popup menu, a floating shortcut
 * button and a badge for new messages that is checked on a timer. onCreate reads the login state,
 * adds the floating window and wires the views. When an auth cookie is stored, it starts
 * UserHomeInfoTask, which calls getData (cache first, then network) and passes the result through
 * parseData into a UserHomeAdapter. Work that runs off the main thread posts Messages to handler,
 * which switches on what and arg1 to update the UI. That covers the 10-second UserHomeTimer,
 * pull-to-refresh, logout, unsubscribe and the update download. Fields such as mresult, msgType,
 * new_notice_count, username and mDrawable are written on worker threads and read later by handler
 * and the popup menu.
 */
package com.garlelia.android.activitys;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlelia.android.R;
import com.garlelia.android.adapter.UserHomeAdapter;
import com.garlelia.android.appwidget.API;
import com.garlelia.android.appwidget.APIException;
import com.garlelia.android.appwidget.ActionItem;
import com.garlelia.android.appwidget.Constants;
import com.garlelia.android.appwidget.MyApplication;
import com.garlelia.android.appwidget.TitlePopup;
import com.garlelia.android.bean.Account;
import com.garlelia.android.bean.Mresult;
import com.garlelia.android.service.FxService;
import com.garlelia.android.utils.AppUtils;
import com.garlelia.android.utils.FileUtil;
import com.garlelia.android.utils.ImageUtil;
import com.garlelia.android.utils.LocationUtil;
import com.garlelia.android.utils.TextCacheUtil;
import com.garlelia.android.view.ThreadSuccessDialog;
import com.garlelia.android.view.MyToast;
import com.garlelia.android.view.UpdateDialog;
import com.garlelia.android.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户首页
 * 
 */
public class UserHomeActivity extends Activity implements XListView.IXListViewListener {

	protected Account account; // 用户信息实体类
	public boolean isLogin = false; // 记录登录状态
	/**
	 * Set to false at the end of the first onStart. It makes UserHomeInfoTask show its dialog only
	 * on the first load, and makes handler ignore refresh results until that first start has
	 * passed.
	 */
	public boolean isFirstOpen = true; // 记录onStart方法第一次执行标记位
	private long exitTime = 0; // 记录点击退出的时间
	protected ThreadSuccessDialog customDialog = null; // 加载进度对话框
	private XListView userHomeList; // 用户首页自定义ListView
	public UserHomeAdapter userHomeAdapter;// 用户首页适配器
	/**
	 * Shared by every network path. Each call overwrites errno/errstr, and handler's logout branch
	 * decides success by reading whatever the logout thread last stored here.
	 */
	private Mresult mresult = new Mresult(); // 返回对象
	protected View emptyView; // EmptyView对象
	protected TextView emptyInfo; // 用来显示没有数据或网络连接的提示
	private final String TAG = getClass().getSimpleName(); // 定义LOG标签
	private boolean netIsGood = true; // 后台定时器运行使用, 记录网络状态
	private TitlePopup titlePopup; // 消息框弹出对象
	protected SharedPreferences sp; // 默认存储对象
	/**
	 * Guards initData so the popup menu is built once, after the first UserHomeInfoTask result,
	 * when getData has already set username and mDrawable.
	 */
	private boolean isInitData = false; // 消息框初始化数据标记位
	private Button bt_userhome_setting, bt_userhome_message; // 设置按钮和消息按钮
	/**
	 * True once initData has filled the popup. handler only swaps in the indicator version of the
	 * message item after that, because index 1 does not exist before.
	 */
	private boolean isNewMsg = false; // 是否有新消息 更新窗口数据
	private Timer timer; // 定时器
	/**
	 * Five flags in the order reply, message, pm, notice, total. UserHomeTimer fills them and
	 * every path that opens MessagesActivity passes them along.
	 */
	private boolean[] msgType = new boolean[5];// 记录消息信息
	private SharedPreferences isFirstSP; // 记录是否是第一次打开应用程序
	private Drawable mDrawable; // 用户头像
	private String username; // 用户名
	// 定义浮动窗口布局
	LinearLayout mFloatLayout;
	WindowManager.LayoutParams wmParams;
	// 创建浮动窗口设置布局参数的对象
	WindowManager mWindowManager;
	Button mFloatView;
	private LinearLayout ll_user_home_empty_view;
	private RelativeLayout rl_userhome_newmsgnum;
	private Button bt_userhome_newmsgnum;
	private Button bt_userhome_search;
	private UpdateDialog updateDialog;
	/**
	 * Written by executeUpdate on the main thread before downLoadApk's worker thread reads it.
	 */
	private String newVersionUrl;
	private Dialog checkUpdateDialog;
	/**
	 * The raw "total" string from the last timer poll. It is written on the timer thread and read
	 * by handler to build the banner text.
	 */
	String new_notice_count;
	private SharedPreferences dataSp;
	private String modavatarUrl;

	/** Called when the activity is first created. */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters below. sp must be assigned before setLoginState reads it.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_user_home);
		MyApplication.getInstance().addActivity(this);
		// Holds the one-time flag that decides whether the guide screen opens on first launch.
		isFirstSP = this.getSharedPreferences("is_first", MODE_PRIVATE);
		sp = this.getSharedPreferences("kaoderv3",
				Context.MODE_PRIVATE);
		setLoginState();

		// 创建浮动窗口
		createFloatView();
		// initView must come before init, because init starts the task and timer whose callbacks
		// use titlePopup. createFloatView must also come before init, since init may remove
		// mFloatLayout on first launch.
		initView();

		init();// 为视图控件注册监听器作处理

		// Stores the province into sp only when today's counter in "dateCount" is below 5.
		checkUpdate();
	}

	/**
	 * 当天计数小于5时记录所在省份
	 */
	private void checkUpdate() {
		// The counter is keyed by today's date formatted as yyyy-MM-dd, and defaults to 0 when
		// there is no entry for today. This method only reads it.
		dataSp = getSharedPreferences("dateCount", Activity.MODE_PRIVATE);
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		int dateFirst = dataSp.getInt(df.format(new Date()), 0);
		if (dateFirst < 5) {
			sp.edit()
					.putInt(
							"provinceCount",
							Integer.parseInt(LocationUtil
									.getProvince(UserHomeActivity.this)))
					.commit();
		}

	}

	/**
	 * 获取软件版本号
	 * 
	 * @return
	 * @throws Exception
	 */
	private String getVersionName() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// 获取当前应用的包信息
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);
		// versionName is the display string from the manifest. Flag 0 asks getPackageInfo for no
		// extra sections.
		String version = packInfo.versionName;
		return version;
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		bt_userhome_setting = (Button) findViewById(R.id.bt_userhome_setting);
		bt_userhome_setting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the popup anchored under the settings button. The popup stays empty until
				// initData adds its items.
				titlePopup.show(v, true);
			}
		});

		// Built empty here. initData fills it after the first home data arrives.
		titlePopup = new TitlePopup(this, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, LayoutInflater.from(this).inflate(
						R.layout.title_popup, null));

	}

	/**
	 * 添加右上角消息框提醒
	 */
	private void addNewRed() {
		titlePopup.getAction(1);
		// Replaces item 1, the "消息" entry added second by initData, with one that also carries the
		// news_indicator drawable.
		ActionItem action1 = new ActionItem(this, "消息",
				R.drawable.user_home_mail_selector, R.drawable.news_indicator);
		titlePopup.setAction(action1, 1);

	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Set before the items exist, but initData runs on the main thread, so handler cannot
		// observe the gap.
		isNewMsg = true;
		// Clearing first keeps positions 0 to 5 stable if the menu is rebuilt. The switch below
		// depends on that order: profile, messages, favourites, drafts, settings, logout.
		titlePopup.cleanAction();
		// The header row shows the avatar loaded by getData when there is one. Otherwise it shows
		// the default icon. username may still be null if getData failed.
		if (mDrawable != null) {
			titlePopup.addAction(new ActionItem(UserHomeActivity.this,
					mDrawable, username));
		} else {
			titlePopup.addAction(new ActionItem(UserHomeActivity.this,
					username, R.drawable.ic_launcher_user_icon_y));
		}
		titlePopup.addAction(new ActionItem(UserHomeActivity.this, "消息",
				R.drawable.user_home_mail_selector));
		titlePopup.addAction(new ActionItem(UserHomeActivity.this, "我的收藏",
				R.drawable.user_home_set_selector));
		titlePopup.addAction(new ActionItem(UserHomeActivity.this, "我的草稿箱",
				R.drawable.user_home_box_selector));
		titlePopup.addAction(new ActionItem(UserHomeActivity.this, "设置",
				R.drawable.user_home_collect_selector));

		titlePopup.addAction(new ActionItem(UserHomeActivity.this, "退出登录",
				R.drawable.user_home_exit_selector));
		// 给标题栏弹出菜单添加子类
		TitlePopup.OnItemOnClickListener onItemOnClickListener = new TitlePopup.OnItemOnClickListener() {
			@Override
			public void onItemClick(ActionItem item, int position, View view) {

				switch (position) {
				case 0:
					// 跳转我的个人中心页面
					Intent myPersonalCenterIntent = new Intent(
							UserHomeActivity.this,
							MyPersonalCenterActivity.class);
					startActivity(myPersonalCenterIntent);
					overridePendingTransition(R.layout.push_left_in,
							R.layout.push_left_out);
					break;
				case 1:
					// 消息提醒
					titlePopup.getAction(1);
					ActionItem action1 = new ActionItem(UserHomeActivity.this,
							"消息", R.drawable.user_home_mail_selector);
					titlePopup.setAction(action1, 1);

					// 跳转消息页面
					Intent messagesIntent = new Intent(UserHomeActivity.this,
							MessagesActivity.class);
					messagesIntent.putExtra("msgType", msgType);
					startActivity(messagesIntent);
					overridePendingTransition(R.layout.push_left_in,
							R.layout.push_left_out);
					break;
				case 2:
					// 我的收藏
					Intent collectIntent = new Intent(UserHomeActivity.this,
							CollectActivity.class);
					startActivity(collectIntent);
					overridePendingTransition(R.layout.push_left_in,
							R.layout.push_left_out);
					break;
				case 3:
					// 跳转出草稿箱页面
					Intent draftsIntent = new Intent(UserHomeActivity.this,
							DraftsActivity.class);
					startActivity(draftsIntent);
					overridePendingTransition(R.layout.push_left_in,
							R.layout.push_left_out);
					break;
				case 4:
					// 设置
					Intent intent = new Intent(UserHomeActivity.this,
							UserHomeSettingActivity.class);
					startActivity(intent);
					overridePendingTransition(R.layout.push_left_in,
							R.layout.push_left_out);
					break;
				case 5:
					// 退出
					if (!mresult.checkNetState(UserHomeActivity.this)) {
						MyToast.makeText(UserHomeActivity.this, "网络不给力",
								Toast.LENGTH_SHORT, 0).show();
					} else {
						// This dialog is dismissed in handler's what 2 branch, but only on the
						// success path.
						startProgressDialog(UserHomeActivity.this, "正在注销...");
						new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									JSONObject json = new API(
											UserHomeActivity.this).Logout();
									// The logout result is stored in mresult before the message is
									// posted, because handler reads it from there rather than from
									// the message.
									mresult.setError(json.getInt("errno"),
											json.getString("errstr"));
									// Posted before the cache directory is emptied, so handler may
									// run while emptyDir is still working on this thread.
									Message msg = handler.obtainMessage();
									msg.what = 2;
									msg.sendToTarget();
									// 清除缓存文件
									FileUtil.emptyDir(new File(
											Constants.SDCACHEPATH));
								} catch (APIException e) {
									// These paths post no message; the error is only recorded in
									// mresult and logged.
									mresult.setError(1, "网络不给力");
									AppUtils.logInfo(TAG, e.getMessage());
								} catch (JSONException e) {
									mresult.setError(1, "数据错误");
									AppUtils.logInfo(TAG, e.getMessage());
								}
							}
						}).start();
					}
					break;
				default:
					break;
				}
			}
		};
		// 设置
		titlePopup.setItemOnClickListener(onItemOnClickListener);
	}

	/**
	 * 创建浮动窗口
	 */
	private void createFloatView() {
		// Called from onCreate and from every onPause. Removing the previous attached layout first
		// keeps a single floating view on screen.
		if (mFloatLayout != null && mFloatLayout.getParent() != null) {// 先移除上一次添加的浮动窗口
			mWindowManager.removeView(mFloatLayout);
		}
		// 用于设置浮动窗口的坐标和类型
		wmParams = new WindowManager.LayoutParams();
		// 获取WindowManager
		mWindowManager = getWindowManager();
		Log.i(TAG, "mWindowManager1--->" + getWindowManager());
		Log.i(TAG, "mWindowManager2--->" + getWindow().getWindowManager());
		Log.i(TAG, "mWindowManager3--->" + mWindowManager);
		// TYPE_PHONE makes this a separate window added through WindowManager rather than part of
		// the activity layout.
		wmParams.type = LayoutParams.TYPE_PHONE; // 设置window type
		wmParams.format = PixelFormat.RGBA_8888; // 设置图片格式，效果为背景透明

		// 设置Window flag
		wmParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL;
		// 悬浮窗停靠在右下角
		wmParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
		// With RIGHT|BOTTOM gravity, x and y are offsets from the bottom-right corner, so 0/0 pins
		// the button to that corner.
		wmParams.x = 0;
		wmParams.y = 0;

		// 设置悬浮窗口长宽数据
		wmParams.width = LayoutParams.WRAP_CONTENT;
		wmParams.height = LayoutParams.WRAP_CONTENT;

		// 获取浮动窗口视图所在布局
		mFloatLayout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.userhome_float, null);

		// 添加mFloatLayout
		mWindowManager.addView(mFloatLayout, wmParams);

		// A tap on the floating button opens the forum category list.
		mFloatView = (Button) mFloatLayout.findViewById(R.id.bt_float_id);

		mFloatView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserHomeActivity.this,
						ForumCategoryListActivity.class);
				startActivity(intent);
				overridePendingTransition(R.layout.push_left_in,
						R.layout.push_left_out);
			}
		});
	}

	/**
	 * 初始化控件与监听事件
	 */
	private void init() {
		rl_userhome_newmsgnum = (RelativeLayout) findViewById(R.id.rl_userhome_newmsgnum);
		// Same behaviour as popup item 1: clear the indicator, then open MessagesActivity with
		// msgType.
		rl_userhome_newmsgnum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 消息提醒
				titlePopup.getAction(1);
				ActionItem action1 = new ActionItem(UserHomeActivity.this,
						"消息", R.drawable.user_home_mail_selector);
				titlePopup.setAction(action1, 1);

				// 跳转消息页面
				Intent messagesIntent = new Intent(UserHomeActivity.this,
						MessagesActivity.class);
				messagesIntent.putExtra("msgType", msgType);
				startActivity(messagesIntent);
				overridePendingTransition(R.layout.push_left_in,
						R.layout.push_left_out);
			}
		});
		ll_user_home_empty_view = (LinearLayout) findViewById(R.id.ll_user_home_empty_view);
		bt_userhome_newmsgnum = (Button) findViewById(R.id.bt_userhome_newmsgnum);
		// The banner button and its container both lead to the messages page, so tapping anywhere
		// on the banner works.
		bt_userhome_newmsgnum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 消息提醒
				titlePopup.getAction(1);
				ActionItem action1 = new ActionItem(UserHomeActivity.this,
						"消息", R.drawable.user_home_mail_selector);
				titlePopup.setAction(action1, 1);

				// 跳转消息页面
				Intent messagesIntent = new Intent(UserHomeActivity.this,
						MessagesActivity.class);
				messagesIntent.putExtra("msgType", msgType);
				startActivity(messagesIntent);
				overridePendingTransition(R.layout.push_left_in,
						R.layout.push_left_out);
			}
		});
		// Looks up the same view initView already assigned. handler and onStart later change its
		// background.
		bt_userhome_setting = (Button) findViewById(R.id.bt_userhome_setting);
		bt_userhome_search = (Button) findViewById(R.id.bt_userhome_search);
		bt_userhome_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent searchIntent = new Intent(UserHomeActivity.this,
						SearchActivity.class);
				startActivity(searchIntent);
				overridePendingTransition(R.layout.push_left_in,
						R.layout.push_left_out);
			}
		});

		// 获取用户论坛首页列表数据
		userHomeList = (XListView) findViewById(R.id.userHomeList);
		// 没有数据时处理
		userHomeList.setEmptyView(LayoutInflater.from(this).inflate(
				R.layout.emptyview_userhome, null));
		// 取消加载更多
		userHomeList.setPullLoadEnable(false);
		// 开启刷新
		userHomeList.setPullRefreshEnable(true);
		// 添加监听事件
		userHomeList.setXListViewListener(this);

		// A missing, empty or whitespace-only cookie sends the user to LoginActivity. Otherwise
		// the first home load starts. setLoginState, by contrast, counts any non-null value as
		// logged in.
		String cookie = sp.getString("garlelia_auth", "");
		if ((cookie != null && !cookie.trim().equals(""))) {
			// 引入异步任务
			asyncTask = new UserHomeInfoTask();
			asyncTask.execute();

		} else {
			// 显示提示去登录
			Log.i(TAG, "对不起 您没有登录");
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.layout.push_left_in,
					R.layout.push_left_out);
		}
		// The list listeners are attached whether or not the user is logged in.
		setClickListener();

		setLongClickListener();
		// 注册定时器 处理右上角消息提示框消息提示
		timer = new Timer();
		timerTask = new UserHomeTimer();
		// First poll after 1 s, then every 10 s, on the Timer's own thread. Results reach the UI
		// only through handler.
		timer.schedule(timerTask, 1000, 10000);

		// The flag defaults to true, so the guide shows only on the very first launch. It is then
		// stored as false. The floating window is taken down so it does not cover the guide.
		if (isFirstSP.getBoolean("is_first_UserHomeActivity", true)) {
			mWindowManager.removeView(mFloatLayout);
			Intent intent = new Intent(UserHomeActivity.this,
					GuideUserHomeActivity.class);
			startActivity(intent);
			isFirstSP.edit().putBoolean("is_first_UserHomeActivity", false)
					.commit();
		}

	}

	protected void executeUpdate(JSONObject json) {
		try {
			// upgradecode 0 does nothing, 1 asks the user, and 2 starts the download at once. Any
			// other value falls through silently. This is reached from handler's arg1 100 branch.
			int opcode = json.getInt("upgradecode");
			switch (opcode) {
			case 0:// 不需要更新
				break;
			case 1:// 有更新弹出更新对话框
				newVersionUrl = json.getString("downurl");
				alertUpdate();

				break;
			case 2: // 强制更新
				newVersionUrl = json.getString("downurl");
				downLoadApk();
				break;
			}
		} catch (JSONException e) {
			mresult.printError("JSONException:" + e.getMessage());
		}

	}

	private void downLoadApk() {
		// Shows a toast and does nothing else when offline.
		if (!mresult.checkNetState(UserHomeActivity.this)) {
			MyToast.makeText(UserHomeActivity.this, "网络不给力",
					Toast.LENGTH_SHORT, 0).show();
		} else {
			// final so the download thread can pass it to FileUtil.getFileFromServer and dismiss
			// it when done.
			final ProgressDialog pd; // 进度条对话框
			pd = new ProgressDialog(this);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setMessage("正在下载更新");
			pd.show();
			new Thread() {
				@Override
				public void run() {
					try {
						File file = FileUtil.getFileFromServer(newVersionUrl,
								pd);
						// Waits 3 s on the download thread after the file arrives and before the
						// installer is launched.
						sleep(3000);
						installApk(file);
						pd.dismiss(); // 结束掉进度条对话框
					} catch (Exception e) {
						// On any failure it posts what -1 to handler and closes the progress
						// dialog.
						Message msg = Message.obtain(handler);
						msg.what = -1;
						msg.sendToTarget();
						pd.dismiss();
						e.printStackTrace();
					}
				}
			}.start();
		}

	}

	protected void installApk(File file) {
		AppUtils.logInfo(TAG, file.getName() + "路径：:" + file.getPath());
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");

		startActivity(intent);
		overridePendingTransition(R.layout.push_left_in, R.layout.push_left_out);
	}

	private void alertUpdate() {

		try {
			// Pauses the calling thread for 3 seconds before the dialog is built.
			Thread.sleep(3000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		} // 睡3s
		// The back button only closes the dialog. The download button starts downLoadApk and then
		// closes it.
		updateDialog = new UpdateDialog(UserHomeActivity.this,
				R.style.ForumDetailDialog, new UpdateDialog.UpdateDialogListener() {
				
					@Override
					public void onClick(View view) {
						switch (view.getId()) {
						case R.id.bt_update_back:
							updateDialog.dismiss();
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

	private UserHomeTimer timerTask;
	private AsyncTask<Void, Void, JSONObject> asyncTask;
	/**
	 * Created during field initialisation of the activity, so it dispatches on the main thread.
	 * what 1 uses arg1 1 for new messages, 2 for a refresh result, 3 for an unsubscribe result and
	 * 100 for an update check. what 2 carries the logout result.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (msg.arg1 == 1) {
					AppUtils.logInfo(TAG, "有新消息了 应该提示...");
					bt_userhome_setting
							.setBackgroundResource(R.drawable.user_home_more_r0_selector);
					// A count of "0" hides the banner. For example, "3" shows the banner with the
					// text "3条新消息".
					if (!"0".equals(new_notice_count)) {
						rl_userhome_newmsgnum.setVisibility(View.VISIBLE);
						bt_userhome_newmsgnum.setText(new_notice_count + "条新消息");
					} else {
						rl_userhome_newmsgnum.setVisibility(View.GONE);
					}

					// Only after initData has built the popup, because addNewRed replaces item 1.
					if (isNewMsg == true) {
						addNewRed();
					}

				} else if (msg.arg1 == 2) {
					// Ends the pull-to-refresh animation even when the data below is discarded.
					userHomeList.stopRefresh(); // 下拉刷新
					// Refresh data is applied only after the first onStart has passed.
					if (isFirstOpen == false) {
						try {
							if (msg.obj != null) {
								JSONObject json = (JSONObject) msg.obj;
								if (json != null && json.getInt("errno") == 0) {
									List<Map<String, Object>> data = parseData(json);

									// The adapter is null when the first load produced an empty
									// list. In that case the refreshed data is not shown.
									if (userHomeAdapter != null && data != null) {
										userHomeAdapter.refresh(data);
										ll_user_home_empty_view
												.setVisibility(View.GONE);
										userHomeList.setVisibility(View.VISIBLE);
									}
									Log.i(TAG, "下拉刷新更新UI成功");
								}
							}
						} catch (JSONException e) {
							mresult.printError("JSONException：数据错误-"
									+ e.getMessage());
						}

					}
				} else if (msg.arg1 == 3) {
					// 取消加入论坛的结果
					JSONObject obj = (JSONObject) msg.obj;
					try {
						if (obj.getInt("errno") == 0) {
							MyToast
									.makeText(UserHomeActivity.this, "操作成功",
											Toast.LENGTH_LONG, 0).show();
							// arg2 is the list position, which counts the header row at 0. For
							// example, a long press at position 3 removes adapter item 2.
							userHomeAdapter.removeItem(msg.arg2 - 1);
						}
					} catch (JSONException e) {
						mresult.printError("JSONException:" + e.getMessage());
					}
				} else if (msg.arg1 == 100) {
					JSONObject json = (JSONObject) msg.obj;
					try {
						mresult.setErrno(json.getInt("errno"));
						// Upgrade handling runs only when the server reported success.
						if (mresult.isRight()) {
							executeUpdate(json);// 执行更新
						}
					} catch (JSONException e) {
						mresult.printError("JSONException:" + e.getMessage());
					}
				}
			}

			else if (msg.what == 2) {
				// mresult was filled by the logout thread just before it posted this message.
				if (mresult.isRight()) {
					stopProgressDialog();
					MyToast.makeText(UserHomeActivity.this, "注销成功",
							Toast.LENGTH_LONG, 0).show();
					setLoginState();
					sp.edit().remove("garlelia_auth").commit();
					AppUtils.logInfo(TAG, "删除COOKIE");

					// clear() removes every key in this preferences file, including the login
					// fields and isMyHomeDataUpdated.
					sp.edit().clear().commit();
					// Opens the logged-out home screen and finishes this activity.
					Intent intent = new Intent(UserHomeActivity.this,
							UnLoginHomeActivity.class);
					startActivity(intent);
					overridePendingTransition(R.layout.push_left_in,
							R.layout.push_left_out);
					finish();
				} else {
					MyToast.makeText(UserHomeActivity.this,
							mresult.getErrstr(), Toast.LENGTH_SHORT, 0).show();
				}
			}
		}
	};

	/**
	 * 为listView添加点击监听事件
	 */
	public void setClickListener() {
		userHomeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the list header and is ignored.
				if (position > 0) {
					// 点击具体论坛 跳到 论坛详情界面
					TextView temp = (TextView) view
							.findViewById(R.id.tv_userhome2_feedsNum);
					TextView fidTex;
					if (temp != null) {
						// 关注论坛
						fidTex = (TextView) view
								.findViewById(R.id.tv_userhome2_fid);
						temp.setText("");
						temp.setVisibility(View.GONE);
						@SuppressWarnings("unchecked")
						Map<String, Object> map = (Map<String, Object>) view
								.getTag();
						// The row map from the view tag is the adapter's data. Zeroing logoutfeeds
						// keeps the badge cleared if the row is redrawn.
						map.remove("logoutfeeds");
						map.put("logoutfeeds", "0");
						// Makes the next getData skip the cache and fetch fresh counts.
						sp.edit().putBoolean("isMyHomeDataUpdated", true)
								.commit();

					} else {
						TextView tvFeedsAdd = (TextView) view
								.findViewById(R.id.tv_userhome1_feeds_add);
						tvFeedsAdd.setText(" ");
						// 编辑选报
						TextView tvEditorAdd = (TextView) view
								.findViewById(R.id.tv_userhome1_editor_add);
						tvEditorAdd.setText(" ");
						// 招聘就业
						TextView tvEmployeeAdd = (TextView) view
								.findViewById(R.id.tv_userhome1_employee_add);
						tvEmployeeAdd.setText(" ");
						fidTex = (TextView) view
								.findViewById(R.id.tv_userhome1_fid);
						@SuppressWarnings("unchecked")
						Map<String, Object> map = (Map<String, Object>) view
								.getTag();
						// The personal row has three counters: feeds, users and dings. All three
						// are zeroed.
						map.remove("logoutfeeds");
						map.put("logoutfeeds", "0");

						map.remove("logoutusers");
						map.put("logoutusers", "0");

						map.remove("logoutdings");
						map.put("logoutdings", "0");
						sp.edit().putBoolean("isMyHomeDataUpdated", true)
								.commit();
					}
					Intent intent = new Intent(UserHomeActivity.this,
							ForumDetailActivity.class);
					// The hidden fid text must hold an integer; Integer.valueOf throws otherwise.
					intent.putExtra("fid", Integer.valueOf(fidTex.getText()
							.toString()));
					intent.putExtra("myCenter", true);
					startActivity(intent);
					overridePendingTransition(R.layout.push_left_in,
							R.layout.push_left_out);
					// The activity finishes, so this instance's onStart reload does not happen on
					// return.
					finish();

				}
			}

		});
	}

	/**
	 * 为LISTVIEW添加长按监听事件
	 */
	public void setLongClickListener() {
		userHomeList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, final View view,
					final int position, long id) {
				// Only joined-forum rows past the header can be unsubscribed. Other long presses
				// are still consumed.
				TextView temp = (TextView) view
						.findViewById(R.id.tv_userhome2_feedsNum);
				// 小于等于0的长按事件不做处理
				if (position > 0 && temp != null) {
					// 用户长按后提示是否取消关注
					if (mresult.checkNetState(UserHomeActivity.this)) {
						// 长按事件
						AlertDialog dialog = new AlertDialog.Builder(
								UserHomeActivity.this)
								.setTitle("提示")
								.setCancelable(true)
								.setMessage("是否取消加入？")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												TextView fidTex = (TextView) view
														.findViewById(R.id.tv_userhome2_fid);
												// The fid is read on the main thread before the
												// worker thread starts.
												final int fid = Integer
														.valueOf(fidTex
																.getText()
																.toString());
												new Thread(new Runnable() {
													public void run() {
														try {
															JSONObject json = new API(
																	UserHomeActivity.this)
																	.cancleSubscribe(fid);
															Message msg = Message
																	.obtain(handler);
															msg.arg1 = 3;
															// The list position is forwarded so handler can
															// remove the matching adapter item.
															msg.arg2 = position;
															msg.obj = json;
															msg.what = 1;
															msg
																	.sendToTarget();
														} catch (APIException e) {
															// On API failure the error is only logged and no
															// message is posted.
															mresult
																	.printError("APIException:"
																			+ e
																					.getMessage());
														}

													}
												}).start();
												dialog.dismiss();
											}
										})
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}).create();
						dialog.show();
					}

				}

				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});
	}

	/**
	 * 设置用户登陆的状态
	 */
	public void setLoginState() {
		// A fresh Account is built on each call. Fields are filled only when an auth value exists.
		account = new Account();
		// Any stored auth value, even an empty string, counts as logged in.
		isLogin = sp.getString("garlelia_auth", null) != null;
		if (isLogin) {
			account.setEmail(sp.getString("email", ""));
			account.setPassword(sp.getString("password", ""));
			account.setAvatar(sp.getString("avatar", ""));
			account.setUsername(sp.getString("username", ""));
			account.setGarlelia_auth(sp.getString("garlelia_auth", ""));

		}

	}

	private void launch(Class<?> activity) {
		// Does nothing when asked to launch this same activity class.
		if (!getClass().equals(activity)) {
			Intent i = new Intent(UserHomeActivity.this, activity);
			startActivity(i);
		}
	}

	Toast toast = null;

	/**
	 * 点击返回键
	 */
	private void ExitApp() {
		// exitTime starts at 0, so the first press always shows the toast. For example, presses at
		// 10 000 ms and 11 500 ms are 1 500 apart, which is within 2000, so the second press
		// exits.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			toast = Toast.makeText(UserHomeActivity.this, "再按一次退出程序",
					Toast.LENGTH_SHORT);
			toast.show();
			exitTime = System.currentTimeMillis();
		} else {
			// Stops the floating service before the application closes every activity.
			Intent intent = new Intent(this, FxService.class);
			stopService(intent);
			MyApplication.getInstance().exit();
			toast.cancel();
		}
	}

	/**
	 * 创建进度条对话框
	 * 
	 * @param context
	 * @param msg
	 */
	public void startProgressDialog(Context context, String msg) {
		// An existing dialog is reused. The message is applied only when the dialog is created, so
		// a second call with new text keeps the old text.
		if (customDialog == null) {
			customDialog = ThreadSuccessDialog.createDialog(context);
			if (msg == null) {
				msg = "正在加载...";
			}
			customDialog.setMessage(msg);
		}
		customDialog.setCanceledOnTouchOutside(true);
		customDialog.show();

	}

	/**
	 * 关闭对话框
	 */
	public void stopProgressDialog() {
		if (customDialog != null) {
			customDialog.dismiss();
			// Nulling it lets the next startProgressDialog create a dialog with its own message.
			customDialog = null;
		}
	}

	/**
	 * 设置对话框是否可取消
	 * 
	 * @param flag
	 */
	public void setDialogCancelable(boolean flag) {
		if (customDialog != null) {
			customDialog.setCancelable(flag);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 监听系统Back键，连按两次退出程序
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ExitApp();
			// super is not called for Back, so Activity's default Back handling is skipped.
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 添加emptyView
	 * 
	 * @param context
	 * @param listView
	 * @param info
	 */
	public void addEmptyView(Activity context, ListView listView, String info) {
		// Inflates a fresh empty layout and attaches it to the given list.
		emptyView = LayoutInflater.from(context).inflate(
				R.layout.emptyview_userhome, null);
		listView.setEmptyView(emptyView);
	}

	public void setAlertText(String text) {
		emptyInfo.setText(text);
	}

	/*
	 * 界面返回时调用
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// The first onStart skips the reload because init already started a task. Every later
		// return reloads the list.
		if (isFirstOpen == false) {
			// 重新获取论坛首页
			asyncTask = new UserHomeInfoTask();
			asyncTask.execute();
		}
		isFirstOpen = false;
		// Clears the new-message indicator and banner on each return. The next timer poll shows
		// them again if the server still reports messages.
		if (bt_userhome_setting != null && rl_userhome_newmsgnum != null) {
			bt_userhome_setting
					.setBackgroundResource(R.drawable.user_home_more_selector);
			rl_userhome_newmsgnum.setVisibility(View.GONE);
		}
	}

	/**
	 * 判断服务是否运行了
	 * 
	 * @param mContext
	 * @param className
	 * @return
	 */
	public static boolean isServiceRun(Context mContext, String className) {

		boolean isRun = false;
		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(40);
		int size = serviceList.size();
		for (int i = 0; i < size; i++) {
			if (serviceList.get(i).service.getClassName().equals(className) == true) {
				isRun = true;
				break;
			}
		}
		return isRun;
	}

	@Override
	public void onRefresh() {

		userHomeList.getLastUpdateTime();
		// getData runs on this thread. The result, which may be null or the offline marker, goes
		// to handler as what 1, arg1 2.
		new Thread(new Runnable() {

			@Override
			public void run() {
				JSONObject json = getData();
				Message msg = Message.obtain(handler);
				msg.what = 1;
				msg.arg1 = 2;
				msg.obj = json;
				msg.sendToTarget();
			}
		}).start();

	}

	/**
	 * Not used, since init disabled pull-to-load.
	 */
	@Override
	public void onLoadMore() {

	}

	/**
	 * 解析首页个人位置数据，传单个的json 并转化为map(编辑选报，招聘就业，问题答疑)
	 * 
	 * @param editorItemJson
	 * @throws JSONException
	 */
	public Map<String, Object> getMapData(JSONObject editorItemJson)
			throws JSONException {
		// Turns one forum JSON object into a row map. Missing keys throw JSONException, which
		// parseData catches.
		Map<String, Object> editorMap = new HashMap<String, Object>();
		// 解析最新动态

		Object obj = editorItemJson.get("last_feed");
		// last_feed may be a non-object value. In that case placeholders are stored, with fid and
		// tid set to the literal string "null".
		if (obj instanceof JSONObject) {
			JSONObject editorItemNewsJson = editorItemJson
					.getJSONObject("last_feed");
			editorMap
					.put("news_type", editorItemNewsJson.getString(("type")));
			// Feeds of type "message" carry no fid or tid, so those keys are left out of the map.
			if (!editorItemNewsJson.getString("type").equals("message")) {
				editorMap.put("news_fid", editorItemNewsJson.getString(("fid")));
				editorMap.put("news_tid", editorItemNewsJson.getString(("tid")));
			}
			editorMap.put("news_title", editorItemNewsJson
					.getString(("content")));
		} else {
			editorMap.put("news_type", "");
			editorMap.put("news_fid", "null");
			editorMap.put("news_tid", "null");
			editorMap.put("news_title", "");
		}

		editorMap.put("fid", editorItemJson.getString("fid"));
		editorMap.put("icon", editorItemJson.getString("icon"));
		editorMap.put("name", editorItemJson.getString("name"));
		editorMap.put("logoutfeeds", editorItemJson.getString("logoutfeeds"));
		// Stored under "ustars" but read from "cn_ustars".
		editorMap.put("ustars", editorItemJson.getString("cn_ustars"));

		return editorMap;
	}

	/**
	 * 解析列表具体数据，传json对象 分析数据后返回一个list(新J -> Map)
	 * 
	 * @param result
	 * @return
	 */
	public List<Map<String, Object>> parseData(JSONObject result) {
		// Never returns null. On bad input or an error, the rows parsed so far are returned.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		try {
			if (result != null && result.getInt("errno") == 0) {
				JSONObject data = result.getJSONObject("data");

				// 解析关注论坛信息(个人首页 编辑 招聘 选报)//
				if (!data.getString("added_forum_list").toString().equals("")) {
					JSONArray editArray = data.getJSONArray("added_forum_list");
					for (int i = 0; i < editArray.length(); i++) {

						JSONObject editorItemJson = editArray.getJSONObject(i);
						list.add(getMapData(editorItemJson));

					}
				}

				// 解析个人主页信息
				if (!data.getString("myforum").toString().equals("")) {
					JSONObject foruminfo = data.getJSONObject("myforum");

					Map<String, Object> map = new HashMap<String, Object>();
					// Copies every key of myforum into the map as a string.
					Iterator<?> iter = foruminfo.keys();
					while (iter.hasNext()) {

						String key = (String) iter.next();
						map.put(key, foruminfo.getString(key));
					}
					// Marks the personal row, which is inserted at index 0. With two joined forums
					// the list becomes [myforum, forum1, forum2].
					map.put("hasForum", "1");
					// 添加到个人首页LIST中
					list.add(0, map);
				}

			}
		} catch (JSONException e) {
			// An exception mid-loop keeps the earlier rows. For example, if row 3 of 5 fails, 2
			// rows come back.
			mresult.printError("数据错误:" + e.getMessage());
		}

		return list;

	}

	/**
	 * 获取用户首页数据
	 * 
	 * @return
	 */
	public JSONObject getData() {
		// Runs on a worker thread, either from the task or from pull-to-refresh.
		boolean isUpdated = sp.getBoolean("isMyHomeDataUpdated", false);
		// The flag is read once and then removed, so only the next load bypasses the cache.
		sp.edit().remove("isMyHomeDataUpdated").commit();// 一次性 读取一次就清掉

		Log.i(TAG, "isUpdated：" + isUpdated);
		// 若有缓存就读取缓存，没有的话连接网络
		JSONObject UserHomeJson;
		if (isUpdated == false) {
			String s = TextCacheUtil.readUserHome(UserHomeActivity.this);

			if (s != null) {

				try {
					// The cache path also sets username and loads the avatar into mDrawable for
					// the popup header.
					UserHomeJson = new JSONObject(s);
					modavatarUrl = UserHomeJson.getJSONObject("data")
							.getJSONObject("user_info").get("modavatar")
							.toString();
					username = UserHomeJson.getJSONObject("data")
							.getJSONObject("user_info").get("username")
							.toString().trim();
					mDrawable = ImageUtil.loadImageFromUrl(modavatarUrl);

					AppUtils.logInfo(TAG, "读取到了精选社首页缓存数据...");

					return UserHomeJson;
				} catch (JSONException e) {
					// Unparseable cache falls through to the network path.
					mresult.printError("JSONException" + e.getMessage());
				}
			}
		}
		if (!mresult.checkNetState(this)) {
			AppUtils.logInfo(TAG, "网络不好...");
			try {
				// The offline marker. onPostExecute sees errno 1 and leaves the list as it is.
				// org.json accepts the unquoted key.
				UserHomeJson = new JSONObject("{errno:1}");
				return UserHomeJson;
			} catch (JSONException e) {

			}
		}

		try {
			// Network path. On success it sets the avatar and username and rewrites the cache.
			UserHomeJson = new API(this).getUserHomeInfo();
			mresult.setError(UserHomeJson.getInt("errno"), UserHomeJson
					.getString("errstr"));
			if (mresult.isRight()) {
				AppUtils.systemOut("精选设首页数据：" + UserHomeJson.toString());
				modavatarUrl = UserHomeJson.getJSONObject("data")
						.getJSONObject("user_info").get("modavatar")
						.toString();
				username = UserHomeJson.getJSONObject("data").getJSONObject(
						"user_info").get("username").toString().trim();

				mDrawable = ImageUtil.loadImageFromUrl(modavatarUrl);
				// 写缓存
				TextCacheUtil.writeUserHome(UserHomeJson.toString());

			} else {
				// A server error or exception yields null. parseData then returns an empty list
				// and the empty view is shown.
				UserHomeJson = null;
			}
		} catch (APIException e) {
			mresult.printError(TAG + " APIException: " + e.getMessage());
			UserHomeJson = null;
		} catch (JSONException e) {
			mresult.printError(TAG + " APIException: " + e.getMessage());
			UserHomeJson = null;
		}

		return UserHomeJson;
	}

	/**
	 * 异步获取用户首页数据, 不阻塞主进程
	 */
	class UserHomeInfoTask extends AsyncTask<Void, Void, JSONObject> {

		protected void onPreExecute() {
			super.onPreExecute();
			// Only the first load shows the progress dialog. Later reloads from onStart run
			// silently.
			if (isFirstOpen == true) {
				if (UserHomeActivity.this != null
						&& !UserHomeActivity.this.isFinishing()) {
					startProgressDialog(UserHomeActivity.this, "数据加载中");
				}
			}
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			// getData blocks on cache and network reads, so it runs here, off the main thread.
			return getData();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// Builds the popup once, after getData has had a chance to set username and mDrawable.
			if (isInitData == false) {
				// 初始化标题栏弹出框数据
				initData();
				isInitData = true;
			}
			if (UserHomeActivity.this != null
					&& !UserHomeActivity.this.isFinishing()) {
				stopProgressDialog();
			}

			try {
				// errno 1, the offline marker, keeps the current list. A null result goes to the
				// else branch and yields an empty list.
				if (result != null && result.getInt("errno") == 1) {
					// 网络不可用时不更新列表
				} else {
					List<Map<String, Object>> list = parseData(result);
					if (list != null && list.size() > 0) {
						// Each successful load replaces the adapter rather than refreshing the old
						// one.
						userHomeAdapter = new UserHomeAdapter(
								UserHomeActivity.this, list);
						userHomeList.setAdapter(userHomeAdapter);
						userHomeAdapter.notifyDataSetChanged();
					} else {
						ll_user_home_empty_view.setVisibility(View.VISIBLE);
						userHomeList.setVisibility(View.GONE);
					}

				}
			} catch (JSONException e) {
				// 数据加载异常

			}
		}
	}

	@Override
	protected void onDestroy() {

		stopProgressDialog();

		isNewMsg = false;
		// Closes the popup before the window goes away.
		titlePopup.dismiss();
		// Stops further polls from UserHomeTimer.
		timer.cancel();
		// The floating view may already be detached, for example by the first-launch guide, so it
		// is removed only when attached.
		if (mFloatLayout.getParent() != null) {
			mWindowManager.removeView(mFloatLayout);
		}
		super.onDestroy();
		if (updateDialog != null) {
			updateDialog.dismiss();
			updateDialog = null;
		}
		if (customDialog != null) {
			customDialog.dismiss();
			customDialog = null;
		}
	}

	/**
	 * 定时任务类 用来消息更新
	 * 
	 */
	class UserHomeTimer extends TimerTask {
		public UserHomeTimer() {

		}

		@Override
		public void run() {
			// 判断网络是否存在 若不存在 就停止后台任务
			AppUtils.logInfo(TAG, "每个10秒钟  执行run方法...");
			// The network state is recomputed on every tick. An offline tick skips the request
			// entirely.
			if (!mresult.checkNetState(UserHomeActivity.this)) {
				AppUtils.logInfo(TAG, "后台任务检查到网络故障...run方法就此终止");
				netIsGood = false;
			} else {
				netIsGood = true;
			}

			try {
				AppUtils.logInfo(TAG, "----	netIsGood" + netIsGood);
				if (netIsGood) {
					// 获取新消息信息数,并更新用户界面
					boolean new_pm;
					boolean new_notice;
					boolean new_reply;
					boolean new_message;
					boolean total;
					JSONObject jsonObject = new API(UserHomeActivity.this)
							.getNewMessage();
					mresult.setErrno(jsonObject.getInt("errno"));
					JSONObject data = jsonObject.getJSONObject("data");

					// Set before the success check, so the banner text reflects the latest
					// response even on an error reply.
					new_notice_count = data.getString("total").toString();

					if (mresult.isRight()) {
						// 还有新消息未读
						if (data.getInt("new_reply") == 1) {
							new_reply = true;
						} else {
							new_reply = false;

						}
						if (data.getInt("new_message") == 1) {
							new_message = true;
						} else {
							new_message = false;
						}
						if (data.getInt("new_pm") == 1) {
							new_pm = true;
						} else {
							new_pm = false;
						}
						if (data.getInt("new_notice") == 1) {
							new_notice = true;
						} else {
							new_notice = false;
						}
						if (data.getInt("total") != 0) {
							total = true;
						} else {
							total = false;
						}

						// Filled in the order MessagesActivity receives: reply, message, pm,
						// notice, total.
						msgType[0] = new_reply;
						msgType[1] = new_message;
						msgType[2] = new_pm;
						msgType[3] = new_notice;
						msgType[4] = total;
						// A message is posted only when something is new. When all flags are zero,
						// nothing is sent and the badge keeps its last state until onStart resets
						// it.
						if (new_reply == true || new_message == true
								|| new_pm == true || new_notice == true
								|| total == true) {
							Message msg = Message.obtain(handler);
							msg.what = 1;
							msg.arg1 = 1;
							msg.sendToTarget();

						}
					}
				}
			} catch (APIException e) {
				mresult.printError("APIException:" + e.getMessage());
			} catch (JSONException e) {
				mresult.printError("APIException:" + e.getMessage());
			}

		}
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// onStart runs first and sets isFirstOpen to false, so this branch is taken on every
		// resume, including the first.
		if (isFirstOpen == false) {
			Intent intent = new Intent(this, FxService.class);
			startService(intent);
		}

	};

	public void onPause() {
		// createFloatView attaches a new floating window on every pause, replacing any attached
		// one.
		super.onPause();

		// 显示悬浮窗口
		createFloatView();
		MobclickAgent.onPause(this);
		// The floating service runs only while this activity is resumed.
		Intent intent = new Intent(this, FxService.class);
		stopService(intent);

	};

	protected void onRestart() {
		super.onRestart();

	};

}
