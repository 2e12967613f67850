/*
 * Shows a paged list of forums in one of three modes chosen by the "category_type" extra: 0 for
 * recommended, 1 for latest, and any other value for one category with a grid of sub-categories
 * above the list. Each loader either replays a cached first page from TextCacheUtil or fetches the
 * next page on a background thread. Each result is posted to the handler as a Message with what 1,
 * and the handler dispatches on arg1 and hands forum arrays to putDataToForunList. The fields
 * currentPage, maxPage and enter are shared paging state: enter 1 rebuilds the list, and enter 2,
 * set by onLoadMore, appends the next page.
 */
package com.garlelia.android.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlelia.android.R;
import com.garlelia.android.adapter.ForumListAdapter;
import com.garlelia.android.appwidget.API;
import com.garlelia.android.appwidget.APIException;
import com.garlelia.android.appwidget.MyApplication;
import com.garlelia.android.bean.Account;
import com.garlelia.android.bean.Mresult;
import com.garlelia.android.service.FxService;
import com.garlelia.android.utils.AppUtils;
import com.garlelia.android.utils.DataDealUtil;
import com.garlelia.android.utils.TextCacheUtil;
import com.garlelia.android.view.ThreadSuccessDialog;
import com.garlelia.android.view.MyToast;
import com.garlelia.android.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForumListActivity extends Activity implements
		XListView.IXListViewListener {
	private final String TAG = this.getClass().getSimpleName();

	/**
	 * Set from msg.arg2 when category data reaches the handler, so it holds the cateid whose
	 * forums were last shown.
	 */
	private int currentType = -1;// 记录当前所在TAB类型
	/**
	 * Read from the intent in init; onLoadMore also uses it to pick which loader fetches the next
	 * page.
	 */
	private int category_type = 0;// 接收传递过来的分类类型 0是推荐 1是最新
	/**
	 * Loaders skip the cache when this is 2, and the handler uses it to choose between replacing
	 * the list and appending to it.
	 */
	private int enter = 1;// 0或者1表示一个页面数据初始化 2表示加载更多
	/**
	 * Incremented with ++ right before each network request, so a reset to 0 makes the first
	 * request ask for page 1; a cache hit sets it to 1 directly.
	 */
	private int currentPage = 0;// 当前页
	/**
	 * Taken from "max_page" in each response; when currentPage reaches it, pull-to-load is turned
	 * off.
	 */
	private int maxPage = 0;// 最大页数

	/**
	 * Shared by all loaders for the network check and for the errno/errstr status of the last
	 * response.
	 */
	private Mresult mresult = new Mresult();

	private XListView forumList;
	private ForumListAdapter listAdapter;
	/**
	 * The list the adapter displays; opcode 2 in putDataToForunList appends to it, so an opcode 1
	 * call must have set it first.
	 */
	private List<Map<String, Object>> forumData = null;
	/**
	 * Maps a tab name to its cateid, filled from arg1 2 messages; "推荐" maps to -1, the type
	 * loadForums requests.
	 */
	private Map<String, Integer> forumTypes = new HashMap<String, Integer>();
	private View footView;
	private EditText et_forum_search_content;
	private Button bt_forum_search;
	private ImageButton bt_forum_more;
	private Button bt_forum_login, bt_forum_regist;
	protected TextView tv_forum_category_name;
	private ImageView iv_forum_list_back;

	private LinearLayout ll_forum_login_regist;
	private DisplayMetrics dm = new DisplayMetrics();

	private Handler handler;
	private Intent intent;
	protected Account account;

	public boolean isLogin = false;// 登录状态

	/**
	 * Set on the worker thread in loadByTypeForums when a category has no data, then read and
	 * cleared by the arg1 4 branch of the handler.
	 */
	private boolean isDataNull = false;// 是否返回null数据标记 true表示加载更多没有数据

	private Dialog helpDialog;
	float density;
	int statusBarHeight;
	private SubCategoryAdapter scAdapter;

	protected SharedPreferences sp;
	/**
	 * While true, addSubCategoryName highlights the first grid cell ("全部") before any tap.
	 */
	private boolean isFirst = true;

	protected ThreadSuccessDialog customDialog = null;
	/**
	 * Collects the sub-category maps from arg1 10 responses; SubCategoryAdapter reads this same
	 * list, so appending here changes the grid.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	/**
	 * Reused as the map for each sub-category entry; a new instance is made per entry so list
	 * items are not shared.
	 */
	private Map<String, Object> map = new HashMap<String, Object>();
	private Rect frame;
	/**
	 * Time of the last back press handled by ExitApp, used for the 2000 ms double-press window.
	 */
	private long exitTime = 0;
	/**
	 * Parent category from the "cateid" extra; it is requested for sub-categories and is also the
	 * cateid of the "全部" grid cell.
	 */
	public int cateid = 0;
	// 当前选中的子分类cateid
	int scateid = 0;
	int selectedType = 0;
	private View categoryView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The login bar must be found before setLoginState, which changes its visibility, and init
		// runs last because it starts loading with isLogin already known.
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_forum_list);
		sp = getSharedPreferences("kaoderv3", MODE_PRIVATE);
		intent = getIntent();
		ll_forum_login_regist = (LinearLayout) findViewById(R.id.ll_forum_login_regist);
		ll_forum_login_regist.setVisibility(View.GONE);
		setLoginState();
		init();
	}

	/**
	 * 获取登录状态 用户等信息
	 */
	private void setLoginState() {
		// A new Account is built on every call; when not logged in its fields keep their defaults.
		account = new Account();// 保存用户登录信息
		// Login is judged only by whether the "garlelia_auth" preference exists, not by its value.
		isLogin = sp.getString("garlelia_auth", null) != null;
		if (isLogin) {
			account.setEmail(sp.getString("email", ""));
			account.setPassword(sp.getString("password", ""));
			account.setAvatar(sp.getString("avatar", ""));
			account.setUsername(sp.getString("username", ""));
			account.setGarlelia_auth(sp.getString("garlelia_auth", ""));
			ll_forum_login_regist.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化
	 */
	@SuppressLint("NewApi")
	private void init() {
		// Screen metrics are read first so density is ready before any layout work.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;
		frame = new Rect();
		forumList = (XListView) findViewById(R.id.lv_forum_list);
		// Only load-more is enabled; pull-to-refresh is off and onRefresh does nothing.
		forumList.setPullLoadEnable(true);
		forumList.setPullRefreshEnable(false);
		forumList.setXListViewListener(ForumListActivity.this);
		forumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 点击列表项打开精选社详情
				TextView fidView = (TextView) view.findViewById(R.id.tv_fid);
				// The forum id comes from the hidden tv_fid text of the tapped row; parseInt
				// throws NumberFormatException if that text is not an integer.
				Intent intent = new Intent(ForumListActivity.this,
						ForumDetailActivity.class);
				intent.putExtra("fid",
						Integer.parseInt(fidView.getText().toString()));
				startActivity(intent);
				overridePendingTransition(R.layout.push_left_in,
						R.layout.push_left_out);
			}

		});

		System.out.println("状态栏高度" + statusBarHeight);

		iv_forum_list_back = (ImageView) findViewById(R.id.iv_forum_list_back);
		iv_forum_list_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		footView = LayoutInflater.from(this).inflate(
				R.layout.unlogin_home_foot_view,
				null);
		et_forum_search_content = (EditText) findViewById(R.id.et_forum_search_content);
		tv_forum_category_name = (TextView) findViewById(R.id.tv_forum_category_name);
		bt_forum_search = (Button) findViewById(R.id.bt_forum_search);
		bt_forum_more = (ImageButton) findViewById(R.id.ib_forum_more);
		bt_forum_login = (Button) findViewById(R.id.bt_forum_login);
		bt_forum_regist = (Button) findViewById(R.id.bt_forum_regist);
		bt_forum_more.setOnClickListener(clickListener);
		bt_forum_login.setOnClickListener(clickListener);
		bt_forum_regist.setOnClickListener(clickListener);
		bt_forum_search.setOnClickListener(clickListener);

		// 推荐对应类型-1
		forumTypes.put("推荐", -1);

		// Created in onCreate on the main thread, so handleMessage runs on the UI thread and
		// worker threads touch views only through it.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Every loader posts what 1, so the progress dialog is dismissed before the arg1
				// payload is handled.
				if (msg.what == 1) {
					if (ForumListActivity.this != null
							&& !ForumListActivity.this.isFinishing()) {
						stopProgressDialog();
					}
					// When the last page has arrived, for example maxPage 3 and currentPage 3,
					// pull-to-load is disabled for all modes.
					if (maxPage == currentPage) {
						forumList.setPullLoadEnable(false);
					}
					// Recommended and latest both use arg1 1, and the enter field decides whether
					// the page replaces or extends the list; a null obj (failed request) leaves
					// the list unchanged.
					if (msg.arg1 == 1) {// 加载推荐、最新数据
						if (msg.obj != null) {
							JSONArray forums = (JSONArray) msg.obj;
							putDataToForunList(enter, forums, true);
						}
					} else if (msg.arg1 == 2) {// 论坛主题类型
						if (msg.obj != null) {
							JSONArray array = (JSONArray) msg.obj;
							List<String> list = new ArrayList<String>();
							list.add("推荐");
							list.add("最新");

							for (int i = 0; i < array.length(); i++) {
								try {
									JSONObject temp = array.getJSONObject(i);
									list.add(temp.getString("name"));
									forumTypes.put(temp.getString("name"),
											temp.getInt("cateid"));
								} catch (JSONException e) {
									MyToast.makeText(ForumListActivity.this,
											"数据错误", Toast.LENGTH_SHORT,
											0).show();
								}
							}
						}
					} else if (msg.arg1 == 4) {// 按分类获取数据
						// An empty category replaces the adapter with one over an empty list and
						// clears the flag, so the next response is handled normally.
						if (isDataNull) {// 返回的是"暂时没有数据"或空数据
							List<Map<String, Object>> nullList = new ArrayList<Map<String, Object>>();
							listAdapter = new ForumListAdapter(
									ForumListActivity.this, isLogin);
							listAdapter.setData(nullList);
							forumList.setAdapter(listAdapter);
							listAdapter.notifyDataSetChanged();
							isDataNull = false;
						} else {
							if (msg.obj != null) {
								// Ends the load-more spinner only when this page was a load-more.
								if (enter == 2) {
									forumList.stopLoadMore();
								}
								if (currentPage == maxPage) {
									forumList.setPullLoadEnable(false);
								} else {
									forumList.setPullLoadEnable(true);
								}
								// arg2 carries the type that was requested, so currentType follows
								// what is actually on screen.
								currentType = msg.arg2;
								JSONArray forums = (JSONArray) msg.obj;
								putDataToForunList(enter, forums,
										currentPage == -1 ? true : false);
							}
						}
					} else if (msg.arg1 == 5) {// 获取最新
						if (msg.obj != null) {
							JSONArray forums = (JSONArray) msg.obj;
							// This branch always appends, whatever enter holds.
							putDataToForunList(2, forums,
									currentPage == -1 ? true : false);
						}
					} else if (msg.arg1 == 10) {// 获取分类列表 初始化分类GridView

						if (msg.obj != null) {
							JSONArray forums = (JSONArray) msg.obj;
							// A category with no sub-categories skips the grid and loads the
							// parent cateid's forums directly.
							if (forums.length() == 0) {
								loadByTypeForums(cateid);
								return;
							}
							// Each entry's category.name and category.cateid are appended to the
							// shared list; a malformed entry is skipped after printing its stack
							// trace.
							for (int i = 0; i < forums.length(); i++) {
								try {
									map = new HashMap<String, Object>();
									map.put("name", forums.getJSONObject(i)
											.getJSONObject("category")
											.getString("name"));
									map.put("cateid", forums.getJSONObject(i)
											.getJSONObject("category")
											.getInt("cateid"));
									list.add(map);

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
						// Runs even when obj is null, in which case the grid shows only the "全部"
						// cell because getCount adds one to an empty list.
						addSubCategoryName(cateid);
					} 
				}
			}
		};
		// Each mode starts from page 0 of 0, so the first network request asks for page 1; for
		// example category_type 2 with cateid 15 requests the sub-categories of 15.
		category_type = intent.getIntExtra("category_type", 0);
		cateid = intent.getIntExtra("cateid", 0);
		if (category_type == 0) {
			currentPage = 0;
			maxPage = 0;
			loadForums();
		} else if (category_type == 1) {
			currentPage = 0;
			maxPage = 0;
			loadLatestForums();
		} else {
			currentPage = 0;
			maxPage = 0;
			selectedType = intent.getIntExtra("cateid", 0);
			getSubCategoryList();

		}

	}

	/**
	 * 获取主题分类列表数据
	 */
	private void getSubCategoryList() {
		// With no network no request is made; setAlertText only changes text if an empty view has
		// been added.
		if (!mresult.checkNetState(ForumListActivity.this)) {
			listAdapter = new ForumListAdapter(ForumListActivity.this, isLogin);
			listAdapter.setData(new ArrayList<Map<String, Object>>());
			listAdapter.notifyDataSetChanged();
			setAlertText("网络不给力");
		} else {
			startProgressDialog(ForumListActivity.this, "数据加载中");
			new Thread(new Runnable() {
				public void run() {
					// The network is checked again on the worker thread; if it fails here, no
					// message is posted.
					if (mresult.checkNetState(ForumListActivity.this)) {
						Message msg = Message.obtain(handler);
						try {
							API api = new API();
							JSONArray forumArray = api.getSubCategory(cateid)
									.getJSONArray("data");
							msg.obj = forumArray;
							msg.arg1 = 10;
						} catch (APIException e) {
							mresult.printError("APIException" + e.getMessage());
						} catch (JSONException e) {
							mresult.printError("APIException" + e.getMessage());
						} finally {
							msg.what = 1;
							msg.sendToTarget();
						}
					}
				}
			}).start();
		}
	}

	/*
	 * 添加子分类标签并加载对应分类数据
	 * 
	 * @param cateid
	 */
	private void addSubCategoryName(int cateid) {
		// A new header is inflated each time, and its grid adapter is backed by the shared list
		// field.
		categoryView = LayoutInflater.from(this).inflate(
				R.layout.forum_category_gridview, null);
		GridView subCategoryView = (GridView) categoryView
				.findViewById(R.id.gv_category_gv);
		scAdapter = new SubCategoryAdapter(list);
		subCategoryView.setAdapter(scAdapter);
		subCategoryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView tv_category_gv_cateid = (TextView) view
						.findViewById(R.id.tv_category_gv_cateid);
				// The tapped cell's cateid is read from its hidden text view; paging is reset and
				// enter set to 1 so the new category's first page replaces the list, and cell 0
				// reloads the parent category.
				scAdapter.setSeclection(position);
				scateid = Integer.parseInt(tv_category_gv_cateid.getText()
						.toString());
				currentPage = 0;
				enter = 1;
				loadByTypeForums(scateid);
				scAdapter.notifyDataSetChanged();
			}

		});

		if (isFirst) {
			scAdapter.setSeclection(0);
			scAdapter.notifyDataSetChanged();
		}

		// The parent category's forums are requested before the header is attached to the list.
		loadByTypeForums(cateid);
		forumList.addHeaderView(categoryView);
	}

	protected void stopProgressDialog() {
		if (customDialog != null) {
			customDialog.dismiss();
			// Nulling the field makes the next startProgressDialog create a new dialog instead of
			// reusing a dismissed one.
			customDialog = null;
		}
	}

	protected View emptyView;

	protected TextView emptyInfo;


	private void addEmptyView(Activity context, ListView listView, String info) {
		// The empty view is inserted at index 1 of the list's parent, sized to the app's width and
		// height; an empty info string keeps the layout's own text.
		emptyView = LayoutInflater.from(context).inflate(R.layout.emptyview,
				null);
		ViewGroup parentView = (ViewGroup) listView.getParent();
		emptyView.setLayoutParams(new ViewGroup.LayoutParams(MyApplication.getWith(),
				MyApplication.getHeight()));
		System.err.println("状态栏高度为" + MyApplication.getStatusbar());
		parentView.addView(emptyView, 1);
		emptyInfo = (TextView) emptyView.findViewById(R.id.info);
		if (!info.equals(""))
			emptyInfo.setText(info);
		listView.setEmptyView(emptyView);

	}

	/**
	 * 加载精选社推荐数据
	 */
	public void loadForums() {
		tv_forum_category_name.setText("精选社 | 推荐");
		// The cache holds only page 1, so it is consulted only for a fresh display; a hit sets
		// currentPage to 1 and maxPage from the cached data, posts it, and returns without any
		// network call, so the next load-more asks for page 2.
		if (enter != 2) {// 非加载更多 获取缓存数据
			String s = TextCacheUtil.readRecommForums(this);
			if (s != null) {
				try {
					AppUtils.logInfo(TAG, "读取到了推荐精选社数据缓存");
					JSONObject json = new JSONObject(s);
					currentPage = 1;
					maxPage = json.getJSONObject("data").getInt("max_page");
					Message message = Message.obtain(handler);
					message.obj = json.getJSONObject("data").getJSONArray(
							"flist");
					message.what = 1;
					message.arg1 = 1;
					message.sendToTarget();
					return;
				} catch (JSONException e1) {
					mresult.printError(TAG + "  " + "APIException: "
							+ e1.getMessage());
				}
			}
		}

		// The progress dialog is shown unless helpDialog is already on screen.
		if (null == helpDialog || (null != helpDialog && !helpDialog.isShowing()))
			startProgressDialog(ForumListActivity.this, "数据加载中");
		new Thread(new Runnable() {
			public void run() {
				Message msg = Message.obtain(handler);
				try {
					API api = new API(ForumListActivity.this);
					// Type -1 means recommended; ++currentPage runs on the worker thread, so after
					// a reset to 0 this fetches page 1.
					JSONObject json = api.getForumsByType(-1,
							++currentPage,isLogin);
					mresult.setError(json.getInt("errno"),
							json.getString("errstr"));
					// On a non-zero errno, obj stays null and the handler leaves the list as it
					// is.
					if (!mresult.isRight()) {
						AppUtils.logInfo(TAG, "数据错误");
					} else {
						maxPage = json.getJSONObject("data").getInt("max_page");
						msg.obj = json.getJSONObject("data").getJSONArray(
								"flist");
						// Only page 1 is written, which keeps the cache matching what the cache
						// path above assumes.
						if (currentPage == 1) {// 写推荐精选社第一页的缓存数据
							TextCacheUtil.writeRecommForums(json.toString());
						}
					}
				} catch (JSONException e) {
					mresult.printError(TAG + "  " + "APIException: "
							+ e.getMessage());
				} catch (APIException e) {
					mresult.printError(TAG + "  " + "APIException: "
							+ e.getMessage());
				} finally {
					msg.what = 1;
					msg.arg1 = 1;
					msg.sendToTarget();
				}
			}
		}).start();
	}

	/**
	 * 加载最新 的精选社数据
	 */
	public void loadLatestForums() {
		// Same flow as loadForums, using the latest-forums cache and API; its messages also carry
		// arg1 1.
		tv_forum_category_name.setText("精选社 | 最新");
		if (enter != 2) {// 非加载更多 获取缓存数据
			String s = TextCacheUtil.readLatestForums(this);
			if (s != null) {
				try {
					AppUtils.logInfo(TAG, "读取到了最新精选社数据缓存");
					JSONObject json = new JSONObject(s);
					currentPage = 1;
					maxPage = json.getJSONObject("data").getInt("max_page");
					Message message = Message.obtain(handler);
					message.obj = json.getJSONObject("data").getJSONArray(
							"flist");
					message.what = 1;
					message.arg1 = 1;
					message.sendToTarget();
					return;
				} catch (JSONException e1) {
					mresult.printError(TAG + "  " + "APIException: "
							+ e1.getMessage());
				}
			}
		}
		if (null == helpDialog || (null != helpDialog && !helpDialog.isShowing()))
			startProgressDialog(ForumListActivity.this, "数据加载中");
		new Thread(new Runnable() {
			public void run() {
				Message msg = Message.obtain(handler);
				try {
					API api = new API(ForumListActivity.this);
					JSONObject json = api.getLatestForum(++currentPage,isLogin);
					mresult.setError(json.getInt("errno"),
							json.getString("errstr"));
					if (!mresult.isRight()) {
						AppUtils.logInfo(TAG, "数据错误");
					} else {
						maxPage = json.getJSONObject("data").getInt("max_page");
						msg.obj = json.getJSONObject("data").getJSONArray(
								"flist");
						if (currentPage == 1) {// 写最新精选社第一页的缓存数据
							TextCacheUtil.writeLatestForums(json.toString());
						}
					}
				} catch (JSONException e) {
					mresult.printError(TAG + "  " + "APIException: "
							+ e.getMessage());
				} catch (APIException e) {
					mresult.printError(TAG + "  " + "APIException: "
							+ e.getMessage());
				} finally {
					msg.what = 1;
					msg.arg1 = 1;
					msg.sendToTarget();
				}
			}
		}).start();
	}

	/**
	 * 通过主题类型来加载精选社数据
	 * 
	 * @param selectedType
	 */
	public void loadByTypeForums(final int selectedType) {
		// The title comes from the "category_name" extra, so it does not change when a
		// sub-category is tapped.
		tv_forum_category_name.setText("精选社 | " + intent.getStringExtra("category_name"));
		if (enter != 2) {// 非加载更多 获取缓存数据
			// The cache is kept per type, so each category and sub-category has its own first
			// page.
			String s = TextCacheUtil.readForumsByType(this, selectedType);
			if (s != null) {
				Log.i(TAG, "读取到" + selectedType + "类型的精选社缓存数据");
				try {
					JSONObject json = new JSONObject(s);
					Message msg = Message.obtain(handler);
					currentPage = 1;
					maxPage = json.getJSONObject("data").getInt("max_page");
					msg.obj = json.getJSONObject("data").getJSONArray("flist");
					msg.arg1 = 4;
					// arg2 carries the type so the handler can record it in currentType.
					msg.arg2 = selectedType;
					msg.what = 1;
					msg.sendToTarget();
					return;
				} catch (JSONException e1) {
					mresult.printError("JSONException:" + e1.getMessage());
				}
			}
		}
		if (null != this) {
			startProgressDialog(ForumListActivity.this, "数据加载中");
		}
		new Thread(new Runnable() {
			public void run() {
				if (mresult.checkNetState(ForumListActivity.this)) {
					Message msg = Message.obtain(handler);
					try {
						API api = new API(ForumListActivity.this);
						JSONObject json = api.getForumsByType(selectedType,
								++currentPage,isLogin);
						// "No data" is detected by the errstr text "暂时没有数据" or by an empty data
						// object; obj stays null and isDataNull tells the arg1 4 branch to show an
						// empty list.
						if (json.getString("errstr").equals("暂时没有数据")
								|| json.getJSONObject("data").length() == 0) {// 没有数据时标记为空数据
							isDataNull = true;
							msg.arg1 = 4;
						} else {
							JSONArray forumArray = json
									.getJSONObject("data").getJSONArray("flist");
							maxPage = json.getJSONObject("data").getInt(
									"max_page");
							msg.obj = forumArray;
							msg.arg1 = 4;
							msg.arg2 = selectedType;
							// As with the other loaders, only page 1 of each type is cached.
							if (currentPage == 1) {// 写该类型精选社第一页的缓存数据
								TextCacheUtil.writeForumsByType(
										json.toString(), selectedType);
							}
						}
					} catch (APIException e) {
						mresult.printError("APIException" + e.getMessage());
					} catch (JSONException e) {
						mresult.printError("APIException" + e.getMessage());
					} finally {
						msg.what = 1;
						msg.sendToTarget();
					}
				}
			}
		}).start();
	}

	/**
	 * 启动一个等待对话框
	 * 
	 * @param context
	 * @param msg
	 */
	public void startProgressDialog(Context context, String msg) {
		// An existing dialog is reused and keeps its first message; a null msg becomes "正在加载..."
		// only when a new dialog is created.
		if (customDialog == null) {
			customDialog = ThreadSuccessDialog.createDialog(context);
			msg = msg == null ? "正在加载..." : msg;
			customDialog.setMessage(msg);
		}
		customDialog.setCanceledOnTouchOutside(true);
		customDialog.show();
	}

	/**
	 * 加载精选类型名称（推荐、最新、主题类型）
	 */
	public void loadForumTypes() {
		// 获取分类数据缓存
		String s = TextCacheUtil.readForumTypes(this);
		// A cache hit posts arg1 2 and returns without a request.
		if (s != null) {
			try {
				Log.i(TAG, "读取到了类型缓存数据");
				JSONObject json = new JSONObject(s);
				Message message = Message.obtain(handler);
				message.obj = json.getJSONObject("data").getJSONArray("flist");
				message.what = 1;
				message.arg1 = 2;
				message.sendToTarget();
				return;
			} catch (JSONException e1) {
				mresult.printError("JSONException" + e1.getMessage());
			}
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = Message.obtain(handler);
				try {
					API api = new API();
					JSONObject json = api.getForumTypes();
					mresult.setError(json.getInt("errno"),
							json.getString("errstr"));
					if (!mresult.isRight()) {
						AppUtils.logInfo(TAG, "数据错误");
					} else {
						msg.obj = json.getJSONObject("data").getJSONArray(
								"flist");
						AppUtils.logInfo(TAG, "写类型缓存数据");
						// The types cache is written only while the list's currentPage is 1, so
						// whether it is written depends on the list's paging state at that moment.
						if (currentPage == 1) {// 写类型缓存数据
							TextCacheUtil.writeForumTypes(json.toString());
						}
					}
				} catch (JSONException e) {
					mresult.printError(TAG + "  " + "APIException: "
							+ e.getMessage());
				} catch (APIException e) {
					mresult.printError(TAG + "  " + "APIException: "
							+ e.getMessage());
				} finally {
					msg.what = 1;
					msg.arg1 = 2;
					msg.sendToTarget();
				}
			}
		}).start();

	}

	/**
	 * 添加数据到列表
	 * 
	 * @param opcode
	 *            1表示显示 2表示加载更多
	 * @param forums
	 *            JSONArray数据
	 * @param isRecomm
	 *            是否推荐数据
	 */
	public void putDataToForunList(int opcode, JSONArray forums, boolean isRecomm) {
		// Opcode 1 builds a new adapter over a fresh list, opcode 2 appends to forumData, and any
		// other opcode is ignored; for example a first page of 20 rows followed by a 20-row
		// load-more leaves 40 rows.
		if (opcode == 1) {
			Log.i(TAG, "加载page==1精选社数据");
			forumData = DataDealUtil.JSONArrayToList(this, forums);
			listAdapter = new ForumListAdapter(this, isLogin);
			listAdapter.setData(forumData);
			forumList.setAdapter(listAdapter);
			listAdapter.notifyDataSetChanged();
		} else if (opcode == 2) {
			List<Map<String, Object>> moreForums = DataDealUtil
					.JSONArrayToList(this, forums);
			// Needs forumData and listAdapter from an earlier opcode 1 call.
			forumData.addAll(moreForums);
			listAdapter.notifyDataSetChanged();
			forumList.stopLoadMore();
			forumList.stopRefresh();
		}
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// At the last page the spinner is just stopped; otherwise enter becomes 2 and stays 2
		// until a grid tap sets it back to 1, so later calls skip the cache.
		if (maxPage == currentPage) {
			forumList.stopLoadMore();
		} else if (!mresult.checkNetState(ForumListActivity.this)) {
			MyToast.makeText(this, "网络不给力", Toast.LENGTH_SHORT,
					0).show();
			forumList.stopLoadMore();
		} else {
			enter = 2;
			if (category_type == 0) {
				loadForums();
			} else if (category_type == 1) {
				loadLatestForums();
			} else {
				// A tapped sub-category wins, otherwise the parent cateid is paged.
				selectedType = scateid != 0 ? scateid : cateid;
				loadByTypeForums(selectedType);
			}
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent;
			// Dispatches on the clicked view's id; the search button passes the trimmed search
			// text to SearchActivity.
			switch (v.getId()) {
			case R.id.bt_forum_search:
				intent = new Intent(ForumListActivity.this,
						SearchActivity.class);
				intent.putExtra("search_content", et_forum_search_content
						.getText().toString().trim());
				startActivity(intent);
				overridePendingTransition(R.layout.push_left_in,
						R.layout.push_left_out);
				break;
			case R.id.bt_forum_login:
				intent = new Intent(ForumListActivity.this, LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.layout.push_left_in,
						R.layout.push_left_out);
				break;
			case R.id.bt_forum_regist:
				Intent PhoneNumRegisterIntent = new Intent(
						ForumListActivity.this, PhoneNumRegister1Activity.class);
				startActivity(PhoneNumRegisterIntent);
				overridePendingTransition(R.layout.push_left_in,
						R.layout.push_left_out);
				break;
			case R.id.ib_forum_more:
				Intent forumCategoryListIntent = new Intent(
						ForumListActivity.this, ForumCategoryListActivity.class);
				startActivity(forumCategoryListIntent);
				overridePendingTransition(R.layout.push_left_in,
						R.layout.push_left_out);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 错误时设置提示文字
	 * 
	 * @param text
	 */
	public void setAlertText(String text) {
		// Has no effect until addEmptyView has set emptyInfo.
		if (emptyInfo != null) {
			emptyInfo.setText(text);
		}
	}

	Toast toast = null;

	private void ExitApp() {
		// The first press shows a toast; a second press less than 2000 ms later exits, for example
		// presses at 3500 and 5000 ms are 1500 ms apart, and the earlier toast is cancelled.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			toast = Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT);
			toast.show();
			exitTime = System.currentTimeMillis();
		} else {
			MyApplication.getInstance().exit();
			toast.cancel();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The analytics session and FxService run only while the activity is in the foreground;
		// onPause ends both.
		MobclickAgent.onResume(this);
		Intent intent = new Intent(this, FxService.class);
		startService(intent);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		Intent FxIntent = new Intent(this, FxService.class);
		stopService(FxIntent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Open dialogs are dismissed so they do not outlive the activity window.
		if (customDialog != null) {
			customDialog.dismiss();
			customDialog = null;
		}
		if (helpDialog != null) {
			helpDialog.dismiss();
			helpDialog = null;
		}
	}

	/**
	 * 主题分类列表
	 */
	class SubCategoryAdapter extends BaseAdapter {

		private List<Map<String, Object>> list;

		public SubCategoryAdapter() {

		}

		public SubCategoryAdapter(List<Map<String, Object>> list) {
			this.list = list;
		}

		/**
		 * Position of the highlighted cell; -1 means no cell is highlighted.
		 */
		private int clickTemp = -1;

		// 标识选择的Item
		public void setSeclection(int position) {
			clickTemp = position;
		}

		@Override
		public int getCount() {
			return list.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(ForumListActivity.this).inflate(
					R.layout.forum_category_gridview_item, null);
			TextView tv_category_gv_item = (TextView) view
					.findViewById(R.id.tv_category_gv_item);
			TextView tv_category_gv_cateid = (TextView) view
					.findViewById(R.id.tv_category_gv_cateid);
			// Cell 0 carries the parent cateid, so tapping it loads the whole parent category.
			if (position == 0) {
				tv_category_gv_item.setText("全部");
				tv_category_gv_cateid.setText(cateid + "");
			} else {
				tv_category_gv_item.setText(list.get(position - 1)
						.get("name").toString());
				tv_category_gv_cateid.setText(list.get(position - 1).get(
						"cateid").toString());
			}
			// Only the cell at clickTemp gets the highlighted background and blue text; every
			// other cell is drawn gray.
			if (clickTemp == position) {
				tv_category_gv_item
						.setBackgroundResource(R.drawable.forum_list_join_bg);
				tv_category_gv_item.setTextColor(getResources().getColor(
						R.color.system_comment_blue));
			} else {
				tv_category_gv_item
						.setBackgroundResource(R.drawable.forum_list_gray_bg);
				tv_category_gv_item.setTextColor(getResources().getColor(
						R.color.messages_title_text_black));
			}
			return view;
		}
	}
}
