/*
 * Drives a forum home screen: a grid of joined forums sized to the screen, a pull-to-refresh
 * header, a right-hand drawer and a row of recently visited forums stored as JSON in the
 * "FootMark" preferences. onCreate finds views, creates the handler, then calls refreshContent,
 * which computes the grid limits, posts cached forum JSON to the handler and starts a loader
 * thread and, for logged-in users, a repeating refresh timer. Other screens signal back through
 * shared preference flags, which onStart checks after the first start and clears as it acts on
 * them, often by finishing. findTopViews must precede initDrawerViews, and createHandler must
 * precede refreshContent.
 */
package com.garlelia.android.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlelia.android.R;
import com.garlelia.android.adapter.MenuAdapter;
import com.garlelia.android.app.AppManager;
import com.garlelia.android.util.DensityUtil;
import com.garlelia.android.dynamicgrid.PagedDragDropGrid;
import com.garlelia.android.net.NetworkUtil;
import com.garlelia.android.util.CommentCache;
import com.garlelia.android.util.ForumJsonParser;
import com.garlelia.android.util.ImageLoader;
import com.garlelia.android.util.Logger;
import com.garlelia.android.view.SwipeRefreshLayout;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
@TargetApi(11)
public class MyHomePageTest extends com.garlelia.android.activitys.BaseActivity {
	private static float widthScale = 1.0F;
	private static float heightScale = 1.0F;
	private static int scaleLevel = 1;

	NetworkUtil logger = new NetworkUtil();
	
	/**
	 * False once the first onStart has finished; onStart skips all flag handling while it is true,
	 * and refreshContent reads the cached forum JSON only while it is still true.
	 */
	private boolean isFirstStart = true;
	final String tag = getClass().getSimpleName();
	boolean autoEnabled = false;
	boolean pulledToRefresh = false;
	private int pageCount = 0;
	private int currentPage = 0;
	/**
	 * When true and a join would push the forum count past maxForumCount, onStart finishes the
	 * activity.
	 */
	boolean forumsChanged = false;
	private boolean isFirstLaunch = true;
	boolean forumsCached = false;
	private long lastUsageTime = 0;
	boolean joinedForum = false;

	boolean[] pageLoaded = new boolean[4];
	/** 论坛自定义GridView */
	PagedDragDropGrid dragGrid;
	/** 侧滑菜单ListView */
	private ListView slidingMenuList;
	/** 底部页码点 */
	private ImageView pageDot1, pageDot2, pageDot3, pageDot4, pageDot5;
	private ImageView rightMenuCloseIcon;
	List pageDots;
	private MenuAdapter menuAdapter;
	SwipeRefreshLayout refreshLayout;
	private RelativeLayout downView;
	LinearLayout managerView;
	DrawerLayout drawerLayout;
	/** 右侧菜单消息元素 */
	private LinearLayout messagesLayout;
	/** 右侧抽屉栏 */
	LinearLayout rightMenuLayout;
	/** 个人资料页面头像 */
	ImageView personalInfoIcon;
	/** 个人资料布局 */
	private LinearLayout toPersonalInfoLayout;
	TextView personalInfoName;
	/** 主布局 */
	RelativeLayout mainLayout;
	ImageView userInfoIcon;
	private ImageView rightMenuFirstIcon;
	private TextView rightMenuFirstText;
	private View userInfoView;
	/** 未登录时显示的登录按钮 */
	LinearLayout loginButton;
	/** 模糊图像 */
	ImageView fuzzyView;
	/** 底部FootMark及其父视图 */
	private LinearLayout footMarkContainer, footMarkLayout;
	/** 新通知图标 */
	ImageView newNoticeCountIcon;
	/** 新粉丝图标 */
	ImageView newFansIcon;
	/** 足迹SharedPreferences */
	private SharedPreferences footMarkPrefs;
	/**
	 * Chooses where onStart draws the recent forums: false targets the main footmark container,
	 * true the separately inflated footView.
	 */
	boolean footMarkEmpty;
	private LinearLayout footViewContainer;
	/** 足迹视图 */
	private View footView;
	/** 保存使用次数的SharedPrefence */
	private SharedPreferences dateCountPrefs;

	/**
	 * Counts onResume calls; the first one follows onCreate, whose refreshContent has already
	 * started a timer, so only later resumes start a new one.
	 */
	private int resumeCount = 0;
	/**
	 * refreshContent and onResume each cancel the existing timer before replacing it, so repeated
	 * calls do not leave older refresh timers running.
	 */
	private Timer refreshTimer;
	private RefreshTimerTask refreshTask;

	ImageView userInfoNewIcon;

	private ImageView searchIcon;

	LinearLayout animationLayout;

	List addedForums;
	/** 论坛GridView适配器 */
	ForumGridAdapter forumAdapter;

	/** 用于保存Page */
	private String currentPageKey = "CURRENT_PAGE_KEY";
	/**
	 * Number of forum cells that fit on screen, recomputed by refreshContent from the screen
	 * height; onStart compares a join against it.
	 */
	private int maxForumCount;
	/** 论坛实际宽度 */
	int itemWidth;

	int columnCount = 2;
	/** 用于界面更新的Handler */
	Handler handler;

	Animation pushTopInAnimation;
	/**
	 * Compared with the empty string in onStart; reloading the two avatar images is skipped while
	 * it stays empty.
	 */
	String userId = "";
	/**
	 * Set by loadFootMarks: true when nothing is stored for the current user, false after stored
	 * forums were shown.
	 */
	private boolean footMarkChanged = false;
	private boolean footMarkShown = false;
	Toast toast = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity with the shared AppManager before any view work.
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.myhomepagetest);

		footMarkPrefs = getSharedPreferences("FootMark", Context.MODE_PRIVATE);

		// Resets the "all_kill" flag on every creation.
		sp.edit().putBoolean("all_kill", false)
				.commit();
		// Any exception from view lookup or setup is only printed, so a failure leaves the
		// remaining steps unrun while the activity stays open.
		try {
			// 1.首先查找所有顶层视图
			findTopViews();
			/* 创建Handle句柄 */
			createHandler();
			/* 初始化内容 */
			refreshContent();

			bindSearchClick();

			initDrawerViews();

			countDailyLaunch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查找以及绑定侧滑栏和抽屉栏下布局及视图
	 */
	private void initDrawerViews() {
		/* 侧滑栏以及其子元素 */
		drawerLayout = (DrawerLayout) findViewById(R.id.ll_my_home_page_DrawerLayout);
		/* 侧滑时半透明DrawerLayout */
		drawerLayout
				.setScrimColor(getResources().getColor(R.color.nineblack));
		rightMenuLayout = (LinearLayout) findViewById(R.id.ll_my_home_page_right_menu);
		messagesLayout = (LinearLayout) findViewById(R.id.iv_my_home_page_right_menu_messages);
		/* 侧滑主布局 */
		mainLayout = (RelativeLayout) findViewById(R.id.rl_my_home_page_main);
		/* 侧滑关闭按钮 */
		rightMenuCloseIcon = (ImageView) findViewById(R.id.iv_my_home_page_right_menu_close);

		fuzzyView = (ImageView) findViewById(R.id.my_home_page_fuzzy);
		// 关键代码，设置锁模式
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

		// Each listener receives the activity itself so it can reach these fields.
		drawerLayout.setDrawerListener(new HomeDrawerListener(this));
		/* 用户信息图标点击事件 */
		userInfoIcon.setOnClickListener(new UserInfoViewClickListener(this));
		/* 用户信息图标布局点击事件 */
		userInfoView.setOnClickListener(new UserInfoViewClickListener(this));
		/* 关闭抽屉按钮事件 */
		rightMenuCloseIcon.setOnClickListener(new CloseMenuClickListener(this));
		toPersonalInfoLayout = (LinearLayout) findViewById(R.id.ll_my_home_page_to_personal_information);
		// Logged-in users get a menu list bound to a MenuAdapter but disabled, so its rows do not
		// take taps directly.
		if (isLogin) {
			slidingMenuList = (ListView) findViewById(R.id.iv_my_home_page_sliding_menu_list);
			slidingMenuList.setEnabled(false);
			menuAdapter = new MenuAdapter(this);
			slidingMenuList.setAdapter(menuAdapter);
			menuAdapter.notifyDataSetChanged();
		} else {// 用户未登录的处理
			// Guests see the first drawer row relabelled for login/register and settings, and taps
			// on the name go to LoginClickListener.
			personalInfoName.setText("登录/注册");
			rightMenuFirstText.setText("设置");
			rightMenuFirstIcon.setBackgroundResource(R.drawable.my_home_page_icon_set);
			personalInfoName.setOnClickListener(new LoginClickListener(this));
		}
		/* 绑定右侧菜单的布局点击事件 */
		RightMenuItemClickListener personalInfoListener = new RightMenuItemClickListener(this);
		// One listener instance serves both the profile row and the messages row.
		toPersonalInfoLayout.setOnClickListener(personalInfoListener);
		messagesLayout.setOnClickListener(personalInfoListener);
	}

	private void bindSearchClick() {

		SearchClickListener footMarkListener = new SearchClickListener(this);
		searchIcon.setOnClickListener(footMarkListener);
	}

	/**
	 * Only looks up views and wires the refresh layout; initDrawerViews attaches listeners to
	 * userInfoIcon, userInfoView and personalInfoName found here, so this must run first.
	 */
	@SuppressLint("ResourceAsColor")
	private void findTopViews() {
		userInfoView = findViewById(R.id.my_home_page_user_info_view);
		/* 搜索按钮 */
		searchIcon = (ImageView) findViewById(R.id.iv_my_home_page_search);
		/* 个人信息图标按钮 */
		userInfoIcon = (ImageView) findViewById(R.id.iv_my_home_page_user_info);
		userInfoNewIcon = (ImageView) findViewById(R.id.iv_my_home_page_user_info_new);
		/* 登陆按钮视图 */
		loginButton = (LinearLayout) findViewById(R.id.ll_my_home_page_login_btn);
		/* 最近浏览按钮 */
		footMarkLayout = (LinearLayout) findViewById(R.id.ll_my_home_page_footmark);
		footMarkContainer = (LinearLayout) findViewById(R.id.ll_my_home_page_footmark_view);
		animationLayout = (LinearLayout) findViewById(R.id.ll_my_home_page_animation);
		managerView = (LinearLayout) findViewById(R.id.ll_my_home_page_manager_view);
		downView = (RelativeLayout) findViewById(R.id.rl_my_home_page_down_view);
		personalInfoIcon = (ImageView) findViewById(R.id.tv_my_home_page_to_personal_information_icon);
		personalInfoName = (TextView) findViewById(R.id.tv_my_home_page_to_personal_information_name);
		rightMenuFirstIcon = (ImageView) findViewById(R.id.tv_my_home_page_right_menu_first_icon);
		rightMenuFirstText = (TextView) findViewById(R.id.tv_my_home_page_right_menu_first_text);
		newNoticeCountIcon = (ImageView) findViewById(R.id.iv_my_home_page_new_notice_count);
		newFansIcon = (ImageView) findViewById(R.id.iv_my_home_page_new_fans);

		initPageDots();
		/* 顶部刷新标识以及监听器 */
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_my_home_page_refresh);
		// Colours the refresh spinner with four app colours; a swipe is handled by
		// HomeRefreshListener, which receives this activity.
		refreshLayout.setColorSchemeResources(R.color.system_comment_blue,
				R.color.System_text_red2,
				R.color.System_content_text_gray,
				R.color.manager);
		refreshLayout.setOnRefreshListener(new HomeRefreshListener(this));
	}

	/**
	 * 初始化底部页码点
	 */
	private void initPageDots() {
		pageDot1 = (ImageView) findViewById(R.id.page1);
		pageDot2 = (ImageView) findViewById(R.id.page2);
		pageDot3 = (ImageView) findViewById(R.id.page3);
		pageDot4 = (ImageView) findViewById(R.id.page4);
		pageDot5 = (ImageView) findViewById(R.id.page5);
		// The five dots are kept in order, so index 0 is page1 and index 4 is page5.
		pageDots = new ArrayList();
		pageDots.add(pageDot1);
		pageDots.add(pageDot2);
		pageDots.add(pageDot3);
		pageDots.add(pageDot4);
		pageDots.add(pageDot5);
	}

	/**
	 * 当activity重新启动时
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// The first start comes straight from onCreate, so the preference flags below are only
		// handled when returning from another screen.
		if (!isFirstStart) {
			// 当编辑资料后重新加载个人资料
			if (sp.getBoolean("is_editDatum_change",
					false)) {
				// Avatars are reloaded only when userId is not empty; the flag is cleared either
				// way, so one edit triggers at most one reload.
				if (!userId.equals("")) {
					ImageLoader.loadImage(userId, personalInfoIcon);
					ImageLoader.loadImage(userId, userInfoIcon);
				}
				sp.edit()
						.putBoolean("is_editDatum_change", false).commit();
			}
			// After a successful login elsewhere this instance finishes and returns at once,
			// skipping the remaining checks.
			if (sp.getBoolean("isLoginSuccess",
					false)) {
				sp.edit()
						.putBoolean("isLoginSuccess", false).commit();
				finish();
				return;
			}
			try {
				// Exceptions from the list updates below are printed rather than thrown out of the
				// lifecycle callback.
				if (isLogin) {
					// 如果为登出发出信号，释放资源
					if (sp.getBoolean("islogout",
							false)) {
						sp.edit()
								.putBoolean("islogout", false).commit();
						finish();
					}
					// 如果退出论坛，删除相应的论坛
					String exitForumName = sp.getString(
							"exit_forum_name", "");
					// An empty string means no forum was left; otherwise the first grid entry
					// whose "name" matches is removed.
					if (exitForumName
							.equals("") == false) {
						if (forumAdapter != null) {
							List dataList = forumAdapter
									.getData();
							// Stops at the first match, so duplicate names lose only one entry.
							for (int i = 0; i < dataList
									.size(); i++) {
								String forumName = ((Map) dataList
										.get(i)).get("name")
										.toString();
								if (forumName
										.equals(exitForumName) == true) {
									dataList.remove(i);
									break;
								}
							}
							// Cleared only inside the adapter check, so with no adapter yet the
							// exit name stays stored for a later start.
							sp.edit()
									.putString("exit_forum_name", "").commit();
							forumAdapter.setData(dataList);
							forumAdapter.refreshItems();
							forumAdapter.notifyDataSetChanged();
						}
					}
					// The flag is cleared first so a join is handled once; e.g. with maxForumCount
					// 6 and 6 forums in the adapter, 6 + 1 > 6 finishes the activity when
					// forumsChanged is set.
					if (sp.getBoolean("join_forum",
							false)) {
						sp.edit()
								.putBoolean("join_forum", false).commit();
						// 如果加入论坛超过最大数目，结束本页面
						if (forumsChanged == true) {
							if (forumAdapter.getData()
									.size() + 1 > maxForumCount) {
								forumsChanged = false;
								finish();
							}
						}
						// Runs even after finish was called above, reloading the grid and
						// restarting the timer.
						refreshContent();
						joinedForum = true;
					}
				}
				// 足迹为空且足迹已改变时结束本页面
				if (footMarkChanged == true
						&& footMarkPrefs
								.getBoolean("foot_mark_change", false) == true) {
					// Finishes only when the last load found nothing stored and another screen has
					// set "foot_mark_change"; otherwise the recent row is rebuilt in the place
					// chosen by footMarkEmpty.
					footMarkPrefs
							.edit()
							.putBoolean("foot_mark_change", false)
							.commit();
					finish();
				} else {
					loadFootMarks(footMarkEmpty);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Set outside the check so every later start takes the flag path.
		isFirstStart = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * 计算论坛布局尺寸并加载论坛数据
	 */
	final void refreshContent() {
		// Two columns share the screen width minus 48dp; e.g. a 1080 px screen where dipToPx(48)
		// gives 144 yields (1080 - 144) / 2 = 468 px per item.
		itemWidth = (getScreenWidth() - DensityUtil
				.dipToPx(this, 48.0F)) / 2;
		// Clears the join flag so a join already covered by this reload is not handled again by
		// onStart.
		sp.edit()
				.putBoolean("join_forum", false).commit();
		// Counts how many item heights fit below 74dp; with a 1920 px screen and dipToPx(74) =
		// 222, (1920 - 222) / 468 is about 3.63.
		float temp = (float) (getScreenHeight()
				- DensityUtil.dipToPx(this, 74.0F))
				/ (itemWidth);
		// The cast applies to temp before doubling: 3.63 gives 3 * 2 = 6, while 3.2 takes the else
		// branch and gives 3 * 2 - 2 = 4.
		if (temp > 3.3) {
			maxForumCount = (int) temp * 2;
		} else {
			maxForumCount = (int) temp * 2 - 2;
		}
		if (isLogin) {
			loginButton.setVisibility(View.GONE);
			Message msg = Message.obtain(handler);
			// The cache, keyed by the stored "garlelia_auth" value, is read only on the first
			// start, so the handler gets the cached data before the loader thread below is
			// started.
			if (isFirstStart) {
				if (isLogin) {
					String cache = CommentCache
							.readCache(this, sp.getString(
									"garlelia_auth", ""));
					// A null cache skips this; malformed JSON is logged through logger and no
					// message is sent.
					if (cache != null) {
						try {
							JSONObject json = new JSONObject(cache);
							addedForums = ForumJsonParser
									.parseForums(this,
											json.getJSONObject("data")
													.getJSONArray(
															"added_forum_list"));
							// saveAddedForums reads the names in addedForums, so the parse must
							// come first.
							saveAddedForums();
							// The handler receives the whole cached JSON with what 1 and arg1 100.
							msg.obj = json;
							msg.arg1 = 100;
							msg.what = 1;
							msg.sendToTarget();
						} catch (JSONException e) {
							logger.log("JSONException"
									+ e.getMessage());
						}
					}
				}
			}
			// The spinner is only turned on when the refresh layout is on screen.
			if (refreshLayout.isShown()) {
				refreshLayout.setRefreshing(true);
			}
			new Thread(new LoadForumsRunnable(this)).start();
		} else {
			// Empty maps fill the guest grid: four normally, six when temp exceeds 3.6, e.g. 3.63
			// gives six.
			List list = new ArrayList();// 创建占位列表
			HashMap map1 = new HashMap();
			HashMap map2 = new HashMap();
			HashMap map3 = new HashMap();
			HashMap map4 = new HashMap();
			list.add(map1);
			list.add(map2);
			list.add(map3);
			list.add(map4);
			if (temp > 3.6) {
				HashMap map5 = new HashMap();
				HashMap map6 = new HashMap();
				list.add(map5);
				list.add(map6);
			}
			forumAdapter = new ForumGridAdapter(this, this, list,
					"join");

			forumAdapter.notifyDataSetChanged();
			/* 创建push top in的动画 */
			pushTopInAnimation = AnimationUtils.loadAnimation(this,
					R.layout.push_top_in);
			// Guests always draw into the main container, and footMarkEmpty is set to false so
			// onStart uses that target too.
			loadFootMarks(false);
			footMarkEmpty = false;
			new Thread(new LoadGuestForumsRunnable(this)).start();
		}
		if (isLogin) {
			if (refreshTimer != null) {// 先停掉之前的定时器
				refreshTimer.cancel();
			}
			refreshTimer = new Timer();
			refreshTask = new RefreshTimerTask(this);
			// First refresh after 1 s, then every 60 s; onResume uses a 10 s period instead.
			refreshTimer.schedule(refreshTask, 1000,
					60 * 1000);
		}
	}

	/**
	 * Stores the names in addedForums as a JSON object keyed by 1-based position under the auth
	 * value plus "dataArray"; e.g. names X and Y become {"1":"X","2":"Y"}.
	 */
	protected void saveAddedForums() throws JSONException {
		String cache = CommentCache
				.readCache(
						this,
						sp.getString("garlelia_auth", "")
								+ "dataArray");
		// Writes only when no cache exists under that key; an existing one is parsed but left
		// unchanged, which still throws JSONException if it is malformed.
		if (cache == null) {
			JSONObject json = new JSONObject();
			for (int i = 0; i < addedForums.size(); i++) {
				json.put(String.valueOf(i + 1),
						((Map) addedForums.get(i)).get("name")
								.toString());
			}
			CommentCache.writeCache(
					json.toString(),
					sp.getString("garlelia_auth", "")
							+ "dataArray");
		} else {
			new JSONObject(cache);
		}
	}

	/**
	 * onPause时停止计时器
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Cancelling both the task and its timer stops periodic refreshes while the screen is
		// paused; onResume builds new ones.
		if (refreshTimer != null) {
			refreshTask.cancel();
			refreshTimer.cancel();
		}
	}

	/**
	 * 每当activity从后台重新显示出来时
	 */
	@Override
	protected void onResume() {
		resumeCount++;
		super.onResume();
		// Skips the first resume, which directly follows onCreate, and guests, for whom
		// refreshContent starts no timer.
		if (resumeCount > 1 && isLogin) {
			Logger.debug(tag, "启动定时器...");
			if (refreshTimer != null) {// 先停掉之前的定时器
				refreshTimer.cancel();
			}
			refreshTimer = new Timer();
			refreshTask = new RefreshTimerTask(this);
			// Restarts the refresh after a pause with a 1 s delay and a 10 s period.
			refreshTimer.schedule(refreshTask, 1000, 10000);
		}
	}

	/** 创建一个消息处理 */
	private void createHandler() {
		handler = new HomeHandler(this);
	}

	/**
	 * 显示刚刚浏览过的论坛的图标和论坛名称
	 */
	protected void showFootMarks(List forums, int length, boolean flag) {
		// False draws into footMarkContainer; true draws into footView, inflated once and reused.
		// Each branch clears its container first so repeated calls do not stack duplicates, and a
		// length of 0 hides the row.
		if (flag == false) {
			footMarkLayout.setVisibility(View.VISIBLE);
			footMarkContainer.removeAllViews();
			if (length == 0) {
				footMarkLayout.setVisibility(View.GONE);
				footMarkContainer.setVisibility(View.GONE);
			} else {
				footMarkLayout.setVisibility(View.VISIBLE);
				footMarkContainer.setVisibility(View.VISIBLE);
				for (int i = 0; i < length; i++) {
					addFootMarkItem(forums, length, i, footMarkContainer);
				}
			}
		} else {
			if (footView == null) {
				footView = LayoutInflater
						.from(this)
						.inflate(
								R.layout.activity_my_home_page_foot_view,
								null);
				footViewContainer = (LinearLayout) footView
						.findViewById(R.id.ll_my_home_page_footmark_view_item);
			}
			footViewContainer.removeAllViews();
			if (length == 0) {
				footViewContainer.setVisibility(View.GONE);
				footView.setVisibility(View.GONE);
			} else {
				footViewContainer.setVisibility(View.VISIBLE);
				footView.setVisibility(View.VISIBLE);
				for (int i = 0; i < length; i++) {
					addFootMarkItem(forums, length, i, footViewContainer);
				}
			}
		}
	}

	/**
	 * 向FootMark布局添加刚刚浏览过的论坛的单个FootMark组件
	 */
	private void addFootMarkItem(List forums, int length, int i,
			LinearLayout container) {
		// Reads from the end of the list, so i = 0 is the last stored forum; with 7 forums and
		// length 5, positions 6 down to 2 are shown.
		Map forum = (Map) forums.get(forums.size() - 1 - i);
		// Empty maps get no view.
		if (forum.isEmpty() == false) {
			View convertView = LayoutInflater.from(this).inflate(
					R.layout.activity_my_home_page_foot_view_item, null);
			ImageView fmIcon = (ImageView) convertView
					.findViewById(R.id.iv_my_home_page_foot_icon);
			ImageView fmCircle = (ImageView) convertView
					.findViewById(R.id.iv_my_home_page_foot_view_bg);
			TextView fmName = (TextView) convertView
					.findViewById(R.id.iv_my_home_page_foot_name);
			// Only the last item hides its my_home_page_foot_m view.
			if (length - 1 == i) {
				convertView.findViewById(R.id.my_home_page_foot_m)
						.setVisibility(View.GONE);
			}
			ImageLoader.loadImage(forum.get("url").toString(),
					fmIcon, this);
			fmName.setText(forum.get("forumName").toString());
			// One listener, holding the forum map, serves both the circle and the name.
			FootmarkItemClickListener click = new FootmarkItemClickListener(this, forum);
			fmCircle.setOnClickListener(click);
			fmName.setOnClickListener(click);
			container.addView(convertView, i);
		}
	}

	/**
	 * 从SharedPreferences读取FootMark
	 */
	private void loadFootMarks(boolean useFootView) {
		// Guests read the key "foot_mark" plus "null"; logged-in users read "foot_mark" plus their
		// uid.
		String userId = "null";
		try {
			if (isLogin) {
				userId = account.getUid();
			}
			if (footMarkPrefs.getString(
					"foot_mark" + userId,
					"").equals("") == false) {
				JSONArray jsonArray = new JSONArray(
						footMarkPrefs.getString("foot_mark" + userId, ""));
				List forums = ForumJsonParser.parseForums(this,
						jsonArray);

				// Once the joined forums are known, matching entries are dropped and the list is
				// written back, so the stored array shrinks for good; if filtering throws, the
				// unfiltered list is written.
				if (addedForums != null) {
					try {
						forums = removeJoinedForums(forums);
					} catch (Exception e) {
						e.printStackTrace();
					}
					footMarkPrefs
							.edit()
							.putString(
									"foot_mark" + userId,
									ForumJsonParser.toJsonArray(
											this, forums).toString())
							.commit();
				}
				int length = forums.size();
				// Counts how many 58dp slots fit in the width minus 24dp; e.g. 1080 px with 72 px
				// and 174 px gives 1008 / 174 = 5 by integer division.
				int maxCount = (getScreenWidth() - DensityUtil
						.dipToPx(this, 24.0F))
						/ DensityUtil.dipToPx(this, 58.0F);// 最大论坛个数
				// Caps the count at maxCount; e.g. 7 stored forums with a maxCount of 5 shows 5.
				if (length > maxCount) {
					showFootMarks(forums, maxCount, useFootView);
				} else if (length <= maxCount) {
					showFootMarks(forums, length, useFootView);
				}
				footMarkChanged = false;
			} else {// 说明FootMark可加载数据为空
				// Nothing stored: on its next pass onStart finishes the activity if
				// "foot_mark_change" is also set.
				footMarkChanged = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 此方法用于去除和已经添加的论坛相同的论坛
	 */
	private List removeJoinedForums(List forums)
			throws JSONException {
		// The list to remove from is parsed again from the same key, so its indexes line up with
		// forums when both come from the same stored array.
		JSONArray jsonArray = new JSONArray(
				footMarkPrefs.getString("foot_mark"
						+ account.getUid(), ""));
		List targetForums = ForumJsonParser
				.parseForums(this, jsonArray);
		// Each removal shifts later entries left by one, so count keeps i - count on the right
		// entry; e.g. with A, B, C where B and C are joined, i = 1 removes index 1 and i = 2
		// removes index 1 again, leaving A.
		int count = 0;
		for (int i = 0; i < forums.size(); i++) {
			String footMarkName = ((Map) forums.get(i))
					.get("forumName").toString();
			// The break means each footmark entry is removed at most once even if several joined
			// forums share its name.
			for (int j = 0; j < addedForums.size(); j++) {
				if (footMarkName.equals((((Map) addedForums
						.get(j)).get("name").toString()))) {
					targetForums.remove(i - count);
					count++;
					break;
				}
			}
		}
		return targetForums;
	}

	/**
	 * 统计每日启动次数
	 */
	public void countDailyLaunch() {
		// Reports the session start to Umeng analytics.
		MobclickAgent.onResume(this); // 统计时长
		// Replaces sp with the "kaoderv3" preferences; since this runs last in onCreate, every
		// later use of sp reads that store.
		sp = getSharedPreferences("kaoderv3",
				Context.MODE_PRIVATE);
		dateCountPrefs = getSharedPreferences(
				"dateCount", Context.MODE_PRIVATE);
		sp.getString("garlelia_auth", "");
		// Only the first call per instance counts, since isFirstLaunch is cleared at the end.
		if (isFirstLaunch) {
			Calendar cal = Calendar.getInstance();// 使用日历类
			cal.add(Calendar.DAY_OF_MONTH, -1);// 减一天
			String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(cal
					.getTime());
			// Days are keyed as yyyy-MM-dd; a nonzero count under yesterday's key clears the whole
			// store before today is counted.
			int count = dateCountPrefs.getInt(yesterday, 0);
			if (count != 0) {
				dateCountPrefs.edit().clear().commit();
			}
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			// Reads today's count, 0 if absent, and stores it plus one; e.g. a third launch today
			// turns 2 into 3.
			int count1 = dateCountPrefs.getInt(
					sDateFormat.format(new Date()), 0);
			count1++;
			dateCountPrefs.edit()
					.putInt(sDateFormat.format(new Date()), count1).commit();
		}
		isFirstLaunch = false;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the normal back handling the whole app process is killed, ending other activities
		// and background threads with it.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	// 当横竖屏切换时可以恢复之前的位置
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the page stored by onSaveInstanceState under currentPageKey.
		int whichPage = savedInstanceState.getInt(currentPageKey);
		dragGrid.scrollToPage(whichPage);
	}

	// 当横竖屏切换时，保存当前的滚轴位置至Bundle
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the grid's current page before the superclass saves its own state.
		outState.putInt(currentPageKey, dragGrid.currentPage());
		super.onSaveInstanceState(outState);
	}

}
