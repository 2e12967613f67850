/*
 * Runs the home screen. A signed-in user sees their joined forums, first from a local cache and
 * then from a background load, in a paged drag-and-drop grid with page-indicator dots. A guest
 * sees empty placeholder tiles and their browsing history ("footmarks"). Background threads, a
 * repeating RefreshTimerTask and helper listener classes call back into the public and
 * package-level methods here, such as showForums, loadFootmarks, updatePageIndicator and
 * closeRightMenu. State is passed between screens through boolean and string flags in the shared
 * preferences object sp, which onStart reads and clears.
 */
package com.garlelia.android.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlelia.android.R;
import com.garlelia.android.adapter.MenuAdapter;
import com.garlelia.android.activitys.BaseActivity;
import com.garlelia.android.activitys.ForumDetailActivity;
import com.garlelia.android.app.AppManager;
import com.garlelia.android.util.DensityUtil;
import com.garlelia.android.net.NetworkUtil;
import com.garlelia.android.common.AppCleaner;
import com.garlelia.android.data.UserAccount;
import com.garlelia.android.dynamicgrid.DynamicGridAdapter;
import com.garlelia.android.dynamicgrid.PagedDragDropGrid;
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

/**
 * 主页
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
@SuppressLint("NewApi")
public class MyHomePage extends BaseActivity {

	GridView joinedForumGrid;// 最上面一个gridview
	NetworkUtil logger = new NetworkUtil();
	/**
	 * True until the first onStart finishes. Until then, loadForums reads the forum cache and
	 * onStart skips all of its refresh checks.
	 */
	private boolean isFirst = true;
	List forumList;
	final String tag = this.getClass().getSimpleName();
	boolean isFoundForum = false, isFoundUser = false;
	Handler uiHandler;
	JoinedForumAdapter joinedForumAdapter;
	int columnWidthOne;
	Animation animationFromPush;
	SwipeRefreshLayout refreshLayoutOne, refreshLayoutTwo;
	LinearLayout rightMenuLayout, newAvatarAddLayout;
	TextView personalInfoName;
	ImageView userInfoButton, newUserInfoBadge, newFansBadge, personalInfoIcon, noticeCountBadge,
			fuzzyBackground;
	View coverView;
	RelativeLayout mainLayout;
	private TextView rightMenuFirstText;
	private ImageView rightMenuCloseButton, rightMenuFirstIcon, pageIndicator1, pageIndicator2,
			pageIndicator3, pageIndicator4, pageIndicator5;
	DrawerLayout drawerLayout;
	List pageIndicator;
	private RelativeLayout downViewLayout;
	LinearLayout animationLayout, loginButton;
	private GridView footmarkGrid;
	private PagedDragDropGrid pagedDragDropGrid;
	private LinearLayout footmarkLayout, rightMenuMessagesLayout, footmarkViewLayout,
			personalInfoLayout, footmarkViewItemLayout;
	private View footmarkFootView;
	private ListView slidingMenuList;
	private MenuAdapter slidingMenuAdapter;
	private RefreshTimerTask refreshTimerTask;
	private Timer refreshTimer;
	/**
	 * showForums and updatePageIndicator keep this equal to the adapter's page count, so a
	 * difference shows that a page was added or removed.
	 */
	private int currentPageCount = 2;// 当前页面数;(默认是2页)
	private boolean isFromSplash = false, isFirstDayCount = true, isConnected = false;
	boolean isLoadingFootmark;
	/**
	 * Starts at 0, so the first back press is always more than 2000 ms later and always shows the
	 * exit toast.
	 */
	private long firstTap = 0;// 标识第一次点击时间
	boolean isForumJoined = false;
	boolean[] stateFlags = new boolean[4];
	Toast exitToast = null;
	private SharedPreferences footmarkPrefs;
	private SharedPreferences dateCountPrefs;
	String currentAvatarUrl = "";
	/**
	 * loadFootmarks sets this to true when no history is stored and to false when history exists;
	 * loadForums uses it to pick the placeholder-row threshold.
	 */
	private boolean hasFootmark = false;
	private boolean isGuideShown = false;
	private String currentPageKey = "CURRENT_PAGE_KEY";
	private int resumeCount = 0;
	private int footmarkPerPage;
	JSONObject userInfoJson = null;
	UserAccount userAccount = null;
	private View userInfoView;
	private ImageView searchButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_my_home_page);

		// Opened before loadForums runs, because the guest path calls loadFootmarks, which reads
		// this store.
		footmarkPrefs = getSharedPreferences("FootMark", MODE_PRIVATE);
		sp.edit().putBoolean("all_kill", false).commit();// 是否退出所有,默认为否
		// The order matters: initViews assigns the views that initSearchButton and initRightMenu
		// attach listeners to, and the handler must exist before loadForums obtains a Message from
		// it. Any exception is printed and every later step is skipped.
		try {
			initViews();
			initUiHandler();
			// 初始化数据
			loadForums();
			//搜索按钮处理
			initSearchButton();
			// 右边菜单处理
			initRightMenu();
			//访问日期记录
			recordDailyOpen();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 处理开机屏发送的意图
	 */
	public void handleSplashIntent() {
		if (getIntent().getBooleanExtra("is_from_splash", false)) {
			if(getIntent().getStringExtra("forum_name")!=null){
				// The extras are removed so that later onStart calls on the same intent do not
				// open the forum again; "is_from_splash" is removed only when a forum name is
				// present.
				getIntent().removeExtra("is_from_splash");
				Intent intentToForum = new Intent();
				intentToForum.setClass(MyHomePage.this, ForumDetailActivity.class);
				intentToForum.putExtra("forum_name", getIntent().getStringExtra("forum_name"));
				getIntent().removeExtra("forum_name");
				// The forum id defaults to 0 when the intent carries none.
				intentToForum.putExtra("fid", getIntent().getIntExtra("fid", 0));
				startActivity(intentToForum);
			}
		}

	}

	/**
	 * 右边菜单处理
	 */
	private void initRightMenu() {
		drawerLayout = (DrawerLayout) findViewById(R.id.ll_my_home_page_DrawerLayout);
		drawerLayout.setScrimColor(getResources().getColor(R.color.nineblack));
		rightMenuLayout = (LinearLayout) findViewById(R.id.ll_my_home_page_right_menu);
		rightMenuMessagesLayout = (LinearLayout) findViewById(R.id.iv_my_home_page_right_menu_messages);
		mainLayout = (RelativeLayout) findViewById(R.id.rl_my_home_page_main);
		rightMenuCloseButton = (ImageView) findViewById(R.id.iv_my_home_page_right_menu_close);
		fuzzyBackground = (ImageView) findViewById(R.id.my_home_page_fuzzy);
		
		// 默认菜单不可见
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		// 打开或者关闭后
		drawerLayout.setDrawerListener(new DrawerStateListener(this));
		// The avatar icon and the user-info area share one listener type.
		userInfoButton.setOnClickListener(new UserInfoViewClickListener(this));
		userInfoView.setOnClickListener(new UserInfoViewClickListener(this));
		rightMenuCloseButton.setOnClickListener(new RightMenuCloseClickListener(this));

		personalInfoLayout = (LinearLayout) findViewById(R.id.ll_my_home_page_to_personal_information);

		// Signed-in users get a disabled list backed by MenuAdapter; guests instead see the first
		// menu row relabelled as settings ("设置") with the settings icon.
		if (isLogin) {
			// 初始化listview
			slidingMenuList = (ListView) findViewById(R.id.iv_my_home_page_sliding_menu_list);
			slidingMenuList.setEnabled(false);
			slidingMenuAdapter = new MenuAdapter(this);
			slidingMenuList.setAdapter(slidingMenuAdapter);
			slidingMenuAdapter.notifyDataSetChanged();
		} else {
			rightMenuFirstText.setText("设置");
			rightMenuFirstIcon.setBackgroundResource(R.drawable.my_home_page_icon_set);
		}

		// 进入个人资料,个人消息
		RightMenuItemClickListener listener = new RightMenuItemClickListener(MyHomePage.this);
		personalInfoLayout.setOnClickListener(listener);
		rightMenuMessagesLayout.setOnClickListener(listener);

	}

	/**
	 * 关闭右边菜单
	 */
	public void closeRightMenu() {
		// Null-checked because drawerLayout is assigned only in initRightMenu, which does not run
		// if an earlier step in onCreate throws.
		if (drawerLayout != null)
			drawerLayout.closeDrawer(rightMenuLayout);
	}

	// 处理搜索按钮
	private void initSearchButton() {
		SearchClickListener listener = new SearchClickListener(this);
		searchButton.setOnClickListener(listener);
	}

	/**
	 * 初始化组件
	 */
	@SuppressLint("ResourceAsColor")
	private void initViews() {
		userInfoView = findViewById(R.id.my_home_page_user_info_view);
		searchButton = (ImageView) findViewById(R.id.iv_my_home_page_search);// 搜索按钮
		userInfoButton = (ImageView) findViewById(R.id.iv_my_home_page_user_info);// 账号图标
		newUserInfoBadge = (ImageView) findViewById(R.id.iv_my_home_page_user_info_new);// 新账号信息
		loginButton = (LinearLayout) findViewById(R.id.ll_my_home_page_login_btn);// 登陆按钮
		footmarkLayout = (LinearLayout) findViewById(R.id.ll_my_home_page_footmark);// 浏览图标
		animationLayout = (LinearLayout) findViewById(R.id.ll_my_home_page_animation);// 动画布局
		footmarkViewLayout = (LinearLayout) findViewById(R.id.ll_my_home_page_footmark_view);// 非footview时浏览历史内容
		newAvatarAddLayout = (LinearLayout) findViewById(R.id.ll_my_home_page_new_add_avatar);// 浏览图标处新内容
		downViewLayout = (RelativeLayout) findViewById(R.id.rl_my_home_page_down_view);
		joinedForumGrid = (GridView) findViewById(R.id.gv_my_home_page_joined_forum_one);

		footmarkGrid = (GridView) findViewById(R.id.gv_my_home_page_footmark);
		pagedDragDropGrid = (PagedDragDropGrid) findViewById(R.id.container);
		coverView = findViewById(R.id.my_home_page_cover);

		// 个人信息
		personalInfoIcon = (ImageView) findViewById(R.id.tv_my_home_page_to_personal_information_icon);// 头像
		personalInfoName = (TextView) findViewById(R.id.tv_my_home_page_to_personal_information_name);// 名称
		rightMenuFirstIcon = (ImageView) findViewById(R.id.tv_my_home_page_right_menu_first_icon); // 图标
		rightMenuFirstText = (TextView) findViewById(R.id.tv_my_home_page_right_menu_first_text); // 文字
		noticeCountBadge = (ImageView) findViewById(R.id.iv_my_home_page_new_notice_count);// 消息
		newFansBadge = (ImageView) findViewById(R.id.iv_my_home_page_new_fans);// 粉丝红点

		// 页指示
		initPageIndicators();
		// 下拉刷新设置
		refreshLayoutOne = (SwipeRefreshLayout) findViewById(R.id.srl_my_home_page_refresh);
		// 下拉刷新动画的颜色
		refreshLayoutOne.setColorSchemeResources(R.color.system_comment_blue,
				R.color.System_text_red2, R.color.System_content_text_gray, R.color.manager);
		// Both refresh layouts get the same listener type; loadForums shows the spinner on
		// whichever layout is currently shown.
		refreshLayoutOne.setOnRefreshListener(new SwipeRefreshListener(this));
		refreshLayoutTwo = (SwipeRefreshLayout) findViewById(R.id.srl_my_home_page_refresh_one);
		// 下拉刷新动画的颜色
		refreshLayoutTwo.setColorSchemeResources(R.color.system_comment_blue,
				R.color.System_text_red2, R.color.System_content_text_gray, R.color.manager);
		refreshLayoutTwo.setOnRefreshListener(new SwipeRefreshListener(this));

	}

	// 初始化页指示
	private void initPageIndicators() {
		pageIndicator1 = (ImageView) findViewById(R.id.page1);
		pageIndicator2 = (ImageView) findViewById(R.id.page2);
		pageIndicator3 = (ImageView) findViewById(R.id.page3);
		pageIndicator4 = (ImageView) findViewById(R.id.page4);
		pageIndicator5 = (ImageView) findViewById(R.id.page5);
		// Index k holds the dot for page k+1. showForums and updatePageIndicator index this list
		// by page count, so only five pages can have a dot.
		pageIndicator = new ArrayList<>();
		pageIndicator.add(pageIndicator1);
		pageIndicator.add(pageIndicator2);
		pageIndicator.add(pageIndicator3);
		pageIndicator.add(pageIndicator4);
		pageIndicator.add(pageIndicator5);
		
	}

	/**
	 * 设置下拉刷新是否可用;
	 */
	public void setRefreshEnabled(boolean enable) {
		// Only the first refresh layout is toggled; refreshLayoutTwo stays enabled.
		refreshLayoutOne.setEnabled(enable);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, not only the first, so a splash intent is handled even when the
		// activity returns to the foreground.
		handleSplashIntent();
		if (!isFirst) {
			if(sp.getBoolean("is_editDatum_change", false)){
				// The avatar is reloaded only if an avatar URL was already recorded; the
				// "isHaveAvatar" flag then decides whether the add-avatar prompt and badge stay
				// visible.
				if(!currentAvatarUrl.equals("")){
					currentAvatarUrl = account.getAvatarUrl();
					ImageLoader.loadImage(currentAvatarUrl, personalInfoIcon);
					ImageLoader.loadImage(currentAvatarUrl, userInfoButton);
					if(sp.getBoolean("isHaveAvatar", true)){
						newAvatarAddLayout.setVisibility(View.GONE);
						newUserInfoBadge.setVisibility(View.GONE);
					}else{
						newUserInfoBadge.setVisibility(View.VISIBLE);
					}
				}
				sp.edit().putBoolean("is_editDatum_change", false).commit();
			}
			try {
				if (isLogin) {
					// Another screen stores the name of a forum the user left here. The first map
					// whose "name" matches is removed, the grid is redrawn, and the key is reset
					// to "" so this runs once.
					String exitedForumName = sp.getString("exit_forum_name", "");
					if (!exitedForumName.equals("") && joinedForumAdapter != null) {
						joinedForumAdapter.reset();
						for (int i = 0; i < forumList.size(); i++) {
							if (((Map) forumList.get(i)).containsKey("name")
									&& ((Map) forumList.get(i)).get("name").toString()
											.equals(exitedForumName)) {
								forumList.remove(i);
								break;
							}
						}
						showForums(forumList, userInfoJson);
						sp.edit().putString("exit_forum_name", "").commit();
					}
					// 如果是添加过吧
					if (sp.getBoolean("join_forum", false)) {
						// Cleared before reloading so the next onStart does not reload again;
						// isForumJoined records that a reload happened.
						sp.edit().putBoolean("join_forum", false).commit();
						loadForums();
						isForumJoined = true;
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A logout flag from another screen clears the page cache and closes this activity.
			if(sp.getBoolean("logout", false)){
				sp.edit().putBoolean("logout", false).commit();
				DensityUtil.clearCache(MyHomePage.this, "MyHomePage", -1);
				finish();
			}
		}
		isFirst = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * 载入论坛
	 */
	public void loadForums() {
		
		// 设置初始操作（加入贴吧，删除贴吧，搜索界面点击搜索按钮时能获得状态）
		columnWidthOne = (getScreenWidth() - DensityUtil.dipToPx(MyHomePage.this, 48)) / 2;
		// Clears any join flag, because this method reloads the forum list anyway.
		sp.edit().putBoolean("join_forum", false).commit();
		// Example: screen 1080x1920 px with dipToPx(48)=144 and dipToPx(74)=222 gives
		// columnWidthOne=(1080-144)/2=468 and totalH=(1920-222)/468≈3.63 tile rows.
		float totalH = (getScreenHeight()  - DensityUtil.dipToPx(MyHomePage.this, 74))
				/ (float) columnWidthOne;

		// With totalH 3.63 (>3.3) the result is 3*2=6 items; with totalH 3.2 it is 3*2-2=4.
		footmarkPerPage = totalH > 3.3?((int) totalH) * 2 : ((int) totalH) * 2 - 2;
		
		if (isLogin) {
			loginButton.setVisibility(View.GONE);
			
			/**
			 * 设置加载数据的方式
			 */
			Message message = Message.obtain(uiHandler);
			// The cache read happens only on the first load: it draws the grid at once, and
			// LoadForumsThread later replaces it with fresh data.
			if (isFirst && isLogin) {
				String JSONContent = CommentCache.readCache(MyHomePage.this,
						sp.getString("garlelia_auth!@#$_a1", ""));
				if (JSONContent != null) {
					// 有缓存
					JSONObject JSONData;
					try {
						JSONData = new JSONObject(JSONContent);
						message.obj = JSONData;
						message.arg1 = 100;// 表示用缓存加载
						// what=1 with arg1=100 tells UiHandler that the data came from the cache,
						// not from the network.
						message.what = 1;
						// forumList is filled before the message is sent, so onStart and
						// loadFootmarks can filter against it while the network load is still
						// running.
						forumList = ForumJsonParser.parseForumList(MyHomePage.this,
								JSONData.getJSONObject("data").getJSONArray("added_forum_list"));
						message.sendToTarget();
					} catch (JSONException e) {
						logger.logError("JSONException" + e.getMessage());
					}

				}
			}
			// The spinner goes on whichever refresh layout is on screen, because only one of them
			// is shown at a time.
			if (refreshLayoutOne.isShown())
				refreshLayoutOne.setRefreshing(true);
			else
				refreshLayoutTwo.setRefreshing(true);
			new Thread(new LoadForumsThread(this)).start();

		} else {
			// Guest path: history loads first so that hasFootmark is set before the placeholder
			// count below is chosen.
			loadFootmarks(false);
			userInfoButton.setBackgroundResource(R.drawable.my_home_page_user);
			List layoutList = new ArrayList();
			Map data = new HashMap();
			Map data1 = new HashMap();
			Map data2 = new HashMap();
			Map data3 = new HashMap();
			layoutList.add(data);
			layoutList.add(data1);
			layoutList.add(data2);
			layoutList.add(data3);
			float perHeight = (float) (getScreenHeight()  - DensityUtil.dipToPx(this, 74)) / (float) columnWidthOne;
			// Example: perHeight 4.2 with no stored history (hasFootmark true, threshold 3.6)
			// gives 6 placeholders; with history (threshold 5) it gives 4.
			if(perHeight>(hasFootmark?3.6F:5)){			
				Map data4 = new HashMap();
				Map data5 = new HashMap();
				layoutList.add(data4);
				layoutList.add(data5);
			}

			joinedForumGrid.setVisibility(View.VISIBLE);
			// Every tile is an empty map, so the adapter renders blank "join" slots.
			joinedForumAdapter = new JoinedForumAdapter(MyHomePage.this, MyHomePage.this,
					layoutList, "join");
			joinedForumGrid.setAdapter(joinedForumAdapter);
			joinedForumAdapter.notifyDataSetChanged();
			animationFromPush = AnimationUtils.loadAnimation(this, R.layout.push_top_in);
			// Reset before the history thread starts, so that thread begins from a not-loading
			// state.
			isLoadingFootmark = false;
			new Thread(new LoadFootmarksThread(this)).start();
		}
		// 启动定时刷新
		if (isLogin) {
			// The old timer is cancelled first so that repeated calls never leave two refresh
			// schedules running.
			if (refreshTimer != null) {// 先停掉之前的定时器
				refreshTimer.cancel();
			}
			refreshTimer = new Timer();
			refreshTimerTask = new RefreshTimerTask(this);
			// First refresh after 1 s, then every 60 s, until onPause cancels it.
			refreshTimer.schedule(refreshTimerTask, 1000, 60 * 1000);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Both the task and the timer are cancelled; a cancelled Timer cannot be reused, so
		// onResume builds a new one.
		if (refreshTimer != null) {
			refreshTimerTask.cancel();
			refreshTimer.cancel();
		}
	}

	@Override
	protected void onResume() {
		// The first onResume follows onCreate, where loadForums has already started the timer, so
		// rescheduling happens only from the second resume on.
		resumeCount++;
		super.onResume();
		/**
		 * 当从第二次开始从暂停到返回状态的切换状态时，启动定时器
		 * 
		 */
		if (resumeCount > 1 && isLogin) {
			Logger.debug(tag, "启动定时器...");
			if (refreshTimer != null) {// 先停掉之前的定时器
				refreshTimer.cancel();
			}
			refreshTimer = new Timer();
			refreshTimerTask = new RefreshTimerTask(MyHomePage.this);
			// After a resume, refreshes run every 10 s instead of the 60 s that loadForums uses.
			refreshTimer.schedule(refreshTimerTask, 1000, 10 * 1000);
		}

	}

	private void initUiHandler() {
		uiHandler = new UiHandler(this);
	}

	// 新用户引导
	protected void showNewUserGuide() {
		SharedPreferences isShowGuide = getSharedPreferences("isFirstStart", MODE_PRIVATE);
		// The "isFirstStart" preference makes the guide appear once per install.
		if (!isShowGuide.getBoolean("isShowNewGuideInMyHomePage", false)) {
			coverView.setVisibility(View.VISIBLE);
			ImageView myHomePageGuide01 = (ImageView) findViewById(R.id.my_home_page_guide01);
			ImageView myHomePageGuide02 = (ImageView) findViewById(R.id.my_home_page_guide02);
			TextView myHomePageGuide03 = (TextView) findViewById(R.id.my_home_page_guide03);

			myHomePageGuide01.setVisibility(View.VISIBLE);
			myHomePageGuide02.setVisibility(View.VISIBLE);
			myHomePageGuide03.setVisibility(View.VISIBLE);
			// 点击引导上的按钮效果

			coverView.setOnClickListener(new GuideClickListener(this, myHomePageGuide02,
					myHomePageGuide01, myHomePageGuide03));
			// The flag is written as soon as the guide is shown, so it will not appear again even
			// if the user never dismisses it.
			isShowGuide.edit().putBoolean("isShowNewGuideInMyHomePage", true).commit();
			new Thread(new ShowGuideThread(MyHomePage.this)).start();
		}
	}

	protected void showFootmarks(List list, int length, boolean isFooterView) {
		// 浏览历史显示
		if (!isFooterView) {
			footmarkLayout.setVisibility(View.VISIBLE);
			// Old rows are removed first so that repeated calls do not stack duplicate items.
			footmarkViewLayout.removeAllViews();
			if (length == 0) {
				footmarkLayout.setVisibility(View.GONE);
				footmarkViewLayout.setVisibility(View.GONE);
			} else {
				footmarkLayout.setVisibility(View.VISIBLE);
				footmarkViewLayout.setVisibility(View.VISIBLE);
				for (int i = 0; i < length; i++) {
					addFootmarkItem(list, length, i, footmarkViewLayout);

				}
			}
		} else {
			// footmark Foot View
			if (footmarkFootView == null) {
				// The footer view is inflated once and reused on later calls.
				footmarkFootView = LayoutInflater.from(MyHomePage.this).inflate(
						R.layout.activity_my_home_page_foot_view, null);
				footmarkViewItemLayout = (LinearLayout) footmarkFootView
						.findViewById(R.id.ll_my_home_page_footmark_view_item);
			}
			footmarkViewItemLayout.removeAllViews();
			if (length == 0) {
				footmarkViewItemLayout.setVisibility(View.GONE);
				footmarkFootView.setVisibility(View.GONE);
			} else {
				footmarkViewItemLayout.setVisibility(View.VISIBLE);
				footmarkFootView.setVisibility(View.VISIBLE);
				for (int i = 0; i < length; i++) {
					addFootmarkItem(list, length, i, footmarkViewItemLayout);
				}
			}
		}
	}

	/**
	 * 加入一个浏览历史
	 *
	 * @param list
	 *            浏览历史集合
	 * @param length
	 *            浏览历史长度
	 * @param i
	 *            当前的行
	 * @param parentLayout
	 *            浏览历史的父布局
	 */
	private void addFootmarkItem(List list, int length, int i, LinearLayout parentLayout) {
		// Items are read from the end, so position 0 shows the newest entry. Example: a list
		// [A,B,C] with length 2 shows C then B.
		Map map = (Map) list.get(list.size() - 1 - i);
		// Empty maps, such as placeholders, add no view.
		if (map.isEmpty())
			return;
		View footmarkView = LayoutInflater.from(MyHomePage.this).inflate(
				R.layout.activity_my_home_page_foot_view_item, null);
		ImageView footmarkIcon = (ImageView) footmarkView
				.findViewById(R.id.iv_my_home_page_foot_icon);
		ImageView footmarkIconBackground = (ImageView) footmarkView
				.findViewById(R.id.iv_my_home_page_foot_view_bg);
		TextView footmarkName = (TextView) footmarkView.findViewById(R.id.iv_my_home_page_foot_name);
		// The last item shown hides its my_home_page_foot_m child view.
		if (length - 1 == i) {
			View mView = footmarkView.findViewById(R.id.my_home_page_foot_m);
			mView.setVisibility(View.GONE);
		}
		ImageLoader.loadImage(map.get("url").toString(), footmarkIcon, MyHomePage.this);
		footmarkName.setText(map.get("forumName").toString());
		// 点击事件
		FootmarkItemClickListener listener = new FootmarkItemClickListener(MyHomePage.this, map);
		footmarkIconBackground.setOnClickListener(listener);
		footmarkName.setOnClickListener(listener);
		// Inserted at index i, matching its place in the loop.
		parentLayout.addView(footmarkView, i);
	}


	/**
	 * 处理后退按钮
	 */
	private void handleBackPressed() {
		// 判断上次是否超过两秒点击,连续点两下是退出
		if (System.currentTimeMillis() - firstTap > 2000) {
			// Example: a press at t=10000 ms shows the toast; a second press at 11500 exits, while
			// a press at 12500 shows the toast again and restarts the window.
			exitToast = Toast.makeText(MyHomePage.this, "再按一次退出程序", Toast.LENGTH_SHORT);
			exitToast.show();
			firstTap = System.currentTimeMillis();
		} else {
			// "all_kill" is set before every activity tracked by AppManager is finished.
			sp.edit().putBoolean("all_kill", true).commit();
			AppManager.getInstance().finishAllActivities();
			exitToast.cancel();
		}
	}

	/**
	 * 实现back监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While the drawer is open, back only closes it and never counts toward exit.
			if (drawerLayout != null && drawerLayout.isDrawerOpen(rightMenuLayout)) {
				drawerLayout.closeDrawer(rightMenuLayout);
			} else {
				handleBackPressed();
			}
			// super.onKeyDown is skipped for back, so the activity's default back handling does
			// not run from here.
			result = false;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * 加载浏览历史数据
	 */
	final void loadFootmarks(boolean isFooterView) {
		// Guests store history under the key "foot_mark" + "null"; signed-in users use their uid.
		String uid = "";
		if(isLogin){
			uid = account.getUid();
		}else{
			uid = "null";
		}
		try {
			if (!footmarkPrefs.getString("foot_mark" + uid, "").equals("")) {
				List list = ForumJsonParser.parseForumList(
						MyHomePage.this,
						new JSONArray(footmarkPrefs.getString("foot_mark" + uid, "")));
				// History is filtered only after forumList has been loaded. If filtering throws,
				// the unfiltered list is kept and still written back.
				if (forumList != null) {
					// 排除不在浏览范围的浏览历史
					try {
						list = filterJoinedFootmarks(list);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The filtered list is persisted, so forums that were joined later drop out of
					// history permanently.
					footmarkPrefs.edit().putString(
							"foot_mark" + uid,
							ForumJsonParser.toJsonArray(MyHomePage.this, list).toString()).commit();
				}
				int length = list.size();
					// Example: width 1080 with dipToPx(24)=72 and dipToPx(58)=174 gives
					// (1080-72)/174=5 per row; 8 stored entries then show only the newest 5.
					int perRow = (getScreenWidth() - DensityUtil.dipToPx(MyHomePage.this, 24))
						/ DensityUtil.dipToPx(MyHomePage.this, 58);
				if (length > perRow) {
					showFootmarks(list, perRow, isFooterView);
				} else if (length <= perRow) {
					showFootmarks(list, length, isFooterView);

				}
				// False when history exists and true when none is stored; loadForums reads it that
				// way.
				hasFootmark = false;
			} else
				hasFootmark = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 过滤掉已加入的贴吧
	 * 
	 * @param list
	 *            给出贴吧集合
	 * @return 浏览贴吧集合
	 */
	private List filterJoinedFootmarks(List list) throws JSONException {

		// Entries are removed from a fresh parse of the same stored JSON, so the list passed in is
		// not changed.
		List footmarkList = ForumJsonParser.parseForumList(
				MyHomePage.this,
				new JSONArray(footmarkPrefs.getString("foot_mark" + account.getUid(), "")));
		int reduceCount = 0;
		for (int i = 0; i < list.size(); i++) {
			String currentName = ((Map) list.get(i)).get("forumName").toString();
			for (int j = 0; j < forumList.size(); j++) {
				String nameInList = ((Map) forumList.get(j)).get("name").toString();
				if (currentName.equals(nameInList)) {
					// reduceCount moves the index as items are removed. Example: [A,B,C] with B
					// and C joined: i=1 removes index 1 (B); i=2 removes index 2-1=1 (C); result
					// [A].
					footmarkList.remove(i - reduceCount);
					reduceCount++;
					break;
				}
			}
		}
		return footmarkList;
	}

	/**
	 * 统计访问日期
	 */
	public void recordDailyOpen() {
		DensityUtil.dipToPx(MyHomePage.this, 1);
		MobclickAgent.onResume(this);
		// From here on, sp refers to the "kaoderv3" store for the rest of this activity's life.
		sp = getSharedPreferences("kaoderv3", MODE_PRIVATE);
		dateCountPrefs = getSharedPreferences("dateCount", MODE_PRIVATE);
		sp.getString("garlelia_auth", "");

		// 日活跃度规则
		if (isFirstDayCount) {
			// isFirstDayCount limits this to one count per activity instance. Yesterday's key is
			// built by subtracting one calendar day.
			SimpleDateFormat sDateFormatTemp = new SimpleDateFormat("yyyy-MM-dd");
			Calendar dateTemp = Calendar.getInstance();
			dateTemp.add(Calendar.DATE, -1);
			String yestodayDate = sDateFormatTemp.format(dateTemp.getTime());

			// Any count for yesterday wipes every stored day, so after a day of use only today's
			// key survives; later opens today no longer find yesterday's key.
			if (dateCountPrefs.getInt(yestodayDate, 0) != 0) {
				// 昨天已有记录时清空日期记录
				dateCountPrefs.edit().clear().commit();
			}

			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			// Example: a third open today reads 2 and stores 3 under today's "yyyy-MM-dd" key.
			int currentDateCount = dateCountPrefs.getInt(sDateFormat.format(new Date()), 0);
			currentDateCount++;
			SharedPreferences.Editor editCount = dateCountPrefs.edit();
			editCount.putInt(sDateFormat.format(new Date()), currentDateCount);
			editCount.commit();

		}
		isFirstDayCount = false;
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppCleaner.clear();
	}
	
	/**
	 * 显示所关注贴吧
	 *
	 * @param fL
	 *            贴吧列表
	 * @param userInfo
	 *            用户信息
	 */
	public void showForums(List fL, JSONObject userInfo) {
		// Adds the user-info tile and a separator to fL in place, then rebuilds the paged grid and
		// the page dots.
		boolean isUserInfoInclude = false;
		if (userInfo != null && fL != null) {
			// The separator at index 1 has name "name"; finding it means the user tile was already
			// added, so repeated calls do not duplicate the tiles.
			if (!(fL.size() >= 2 && ((Map) fL.get(1)).get("name").equals("name"))) {
				Map user = ForumJsonParser.parseForumMap(MyHomePage.this, userInfo);
				Map separator = new HashMap();
				separator.put("name", "name");
				// The user tile goes first and the separator second, and isUserInfoInclude tells
				// the adapter about them.
				fL.add(0, user);
				fL.add(1, separator);
				isUserInfoInclude = true;
			}

		}
		DynamicGridAdapter adapter = new DynamicGridAdapter(MyHomePage.this, pagedDragDropGrid,
				columnWidthOne, fL, sp.getString("garlelia_auth", ""), isUserInfoInclude);
		ScrollView dropScrollView = (ScrollView) findViewById(R.id.scroll);
		pagedDragDropGrid.setup(adapter, dropScrollView, this);
		pagedDragDropGrid.refreshPages();
		// Page dots are driven by this count, so it must be read after refreshPages.
		currentPageCount = adapter.getPageCount();
		// While the guide cover is on screen the dots are left as they are, so they do not show
		// through it.
		if (!coverView.isShown()) {
			for (int i = 0; i < currentPageCount; i++) {
				((ImageView) pageIndicator.get(i)).setVisibility(View.VISIBLE);
			}

			// A single page needs no dots, so those just shown are hidden again.
			if (!adapter.hasMultiplePages()) {
				hidePageIndicators(adapter);
			}
		}
		// Exactly one empty map means the user has joined nothing, so the new-user guide is
		// offered.
		if (fL.size() == 1 && ((Map) fL.get(0)).toString().equals("{}")) {
			showNewUserGuide();
		}

		// The listener receives this adapter, so page changes and drags can call
		// updatePageIndicator with it.
		pagedDragDropGrid.setOnPageChangedListener(new PageChangedListener(this, adapter));

	}

	public void hidePageIndicators(DynamicGridAdapter adapter) {
		// Hides the dots for pages 0 to count-1.
		for (int i = 0; i < adapter.getPageCount(); i++) {
			((ImageView) pageIndicator.get(i)).setVisibility(View.GONE);
		}
	}

	public void updatePageIndicator(DynamicGridAdapter adapter, boolean isLongPress) {
		// Each call adjusts one dot. Example: going from 3 pages to 2 hides dot index 2; going
		// from 2 to 3 shows dot index 2. During a long press, that dot's background is also reset.
		if (currentPageCount != adapter.getPageCount()) {
			if (currentPageCount > adapter.getPageCount()) {
				// delete
				((ImageView) pageIndicator.get(adapter.getPageCount())).setVisibility(View.GONE);
				if (isLongPress)
					((ImageView) pageIndicator.get(adapter.getPageCount())).setBackgroundResource(R.drawable.guide_circle_bg);
			} else if (currentPageCount < adapter.getPageCount()) {
				// add
				((ImageView) pageIndicator.get(currentPageCount)).setVisibility(View.VISIBLE);
				if (isLongPress)
					((ImageView) pageIndicator.get(currentPageCount)).setBackgroundResource(R.drawable.guide_circle_bg);
			}
			currentPageCount = adapter.getPageCount();
		}

	}

}
