/*
 * Runs a keyword search over forums, members and posts and shows the results in one pull-to-load
 * XListView. Each search or load-more runs its API calls on a new background thread. The thread
 * fills a Message and always sends it to the main-thread Handler with what set to 1, and arg1
 * picks the render path: 1 for the combined 全部 view, 2, 3 and 4 for the single categories, 5 for
 * an appended page and 6 for a failed load-more. In 全部 mode an inflated header shows horizontal
 * rows of forums and members above the post list. Each category has its own page counter, which a
 * request pre-increments and a new search resets to 0. The shared mresult carries the last errno
 * from the worker thread to the handler.
 */
package com.garlelia.android.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlelia.android.R;
import com.garlelia.android.adapter.SearchAllAdapter;
import com.garlelia.android.appwidget.API;
import com.garlelia.android.appwidget.APIException;
import com.garlelia.android.appwidget.ActionItem;
import com.garlelia.android.appwidget.MyApplication;
import com.garlelia.android.appwidget.TitlePopup;
import com.garlelia.android.bean.Mresult;
import com.garlelia.android.service.FxService;
import com.garlelia.android.utils.DataDealUtil;
import com.garlelia.android.utils.ImageCacheUtil;
import com.garlelia.android.view.KeyboardLayout;
import com.garlelia.android.view.MyToast;
import com.garlelia.android.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索帖子、精选社、会员
 *
 */
public class SearchActivity extends FatherActivity implements XListView.IXListViewListener  {
	/**
	 * Written by the worker threads through setError and read by the handler through isRight, so
	 * the handler's empty-result checks reflect the most recent API response.
	 */
	private Mresult mresult = new Mresult();
	private final String TAG = this.getClass().getSimpleName();
	private TextView tv_search_category;
	private TitlePopup titlePopup;
	/**
	 * Holds one of 全部, 精选社, 会员 or 投稿; the handler, onLoadMore and the adapter all branch on this
	 * exact string.
	 */
	private String searchCategory = "全部";
	private EditText et_search_content;
	private ImageView iv_search_category_icon;
	private ImageView iv_search_line;
	private KeyboardLayout ll_root;
	/**
	 * In 全部 mode the post list pages with currentPage, not currentThreadPage; each current counter
	 * pairs with the max field after it, and equality of a pair turns pull-to-load off.
	 */
	private int currentPage = 0;
	private int maxCurrentPage = 0;
	private int currentForumPage = 0;
	private int maxCurrentForumPage = 0;
	private int currentUserPage = 0;
	private int maxCurrentUserPage = 0;
	private int currentThreadPage = 0;
	private int maxCurrentThreadPage = 0;
	private XListView searchDetailList; // 显示获取内容的ListView
	private ListView forumList;
	private Button bt_forum_search;
	private String keyWord;
	private SearchAllAdapter adapter;
	private Handler handler;
	private Intent intent;
	private List<Map<String, Object>> list;
	private JSONObject json;
	private View header = null;
	private List<Map<String, Object>> forumData;
	private List<Map<String, Object>> userData;
	private List<Map<String, Object>> threadData;
	private List<Map<String, Object>> dataList;
	/**
	 * The three counts below are set by the search worker thread from the server totals and read
	 * by addHeadView to size the header rows.
	 */
	private int userCount;
	private int forumCount;
	private int threadsCount;
	private LayoutInflater inflater;
	private View forumView;
	private View userView;
	private TextView tv_search_all_forum_null;
	private TextView tv_search_all_member_null;
	private TextView tv_search_all_thread_null;
	private TextView tv_search_forum_all_num;
	private TextView tv_search_member_all_num;
	private TextView tv_search_thread_all_num;

	private ImageView iv_search_all_forum_image1;
	private ImageView iv_search_all_forum_image2;
	private ImageView iv_search_all_forum_image3;
	private ImageView iv_search_all_forum_image4;
	private ImageView iv_search_all_forum_image5;
	private ImageView iv_search_all_forum_image6;
	private ImageView iv_search_all_member_image1;
	private ImageView iv_search_all_member_image2;
	private ImageView iv_search_all_member_image3;
	private ImageView iv_search_all_member_image4;
	private ImageView iv_search_all_member_image5;
	private ImageView iv_search_all_member_image6;

	private ImageView iv_search_all_forum_more;
	private ImageView iv_search_all_member_more;
	private LinearLayout search_all_header_item;
	private LinearLayout ll_search_all_forum1;
	private LinearLayout ll_search_all_forum2;
	private LinearLayout ll_search_all_forum3;
	private LinearLayout ll_search_all_forum4;
	private LinearLayout ll_search_all_forum5;
	private LinearLayout ll_search_all_forum6;

	private LinearLayout ll_search_all_member1;
	private LinearLayout ll_search_all_member2;
	private LinearLayout ll_search_all_member3;
	private LinearLayout ll_search_all_member4;
	private LinearLayout ll_search_all_member5;
	private LinearLayout ll_search_all_member6;

	private LinearLayout ll_search_all_forum;
	private LinearLayout ll_search_all_member;
	private LinearLayout ll_search_all_forum_empty;
	private LinearLayout ll_search_all_member_empty;
	private LinearLayout ll_search_all_thread_empty;
	private LinearLayout ll_activity_search_empty;

	private TextView tv_search_all_forum_name1;
	private TextView tv_search_all_forum_name2;
	private TextView tv_search_all_forum_name3;
	private TextView tv_search_all_forum_name4;
	private TextView tv_search_all_forum_name5;
	private TextView tv_search_all_forum_name6;

	private TextView tv_search_all_member_name1;
	private TextView tv_search_all_member_name2;
	private TextView tv_search_all_member_name3;
	private TextView tv_search_all_member_name4;
	private TextView tv_search_all_member_name5;
	private TextView tv_search_all_member_name6;

	/**
	 * Read only by the member cases of the click listener, which put them into the profile Intent.
	 */
	private String user_uid1;
	private String user_uid2;
	private String user_uid3;
	private String user_uid4;

	/**
	 * Number of forum or member icons that fit across the header row, computed in init from the
	 * screen width.
	 */
	private int showNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this screen with the application-wide activity list.
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_search);



		// Order matters: initView creates titlePopup, which initData fills, and init needs
		// et_search_content and tv_search_category from initView before it may start a search from
		// the Intent.
		setTitleBar();
		initView();
		initData();
		init();

		 ll_root = (KeyboardLayout)findViewById(R.id.ll_root);
	        // Stops FxService while the soft keyboard is visible and starts it again once the
	        // keyboard hides.
	        ll_root.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {
				
				@Override
				public void onKeyBoardStateChange(int state) {
					 
					switch (state) {
					case KeyboardLayout.KEYBOARD_STATE_SHOW:
						Intent sintent = new Intent(SearchActivity.this,FxService.class);
			            stopService(sintent);			
			            
						break;
					case KeyboardLayout.KEYBOARD_STATE_HIDE:
						Intent intent = new Intent(SearchActivity.this,FxService.class);
						startService(intent);
					default:
						break;
					}
					
				}
			});
	}

	/**
	 * Rounds to the nearest dip by adding 0.5 before truncating, e.g. 300px at density 2.0 gives
	 * 150.5, which becomes 150.
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
		}


	/**
	 * Inverse of px2dip with the same rounding, e.g. 68dp at density 3.0 gives 204.5, which
	 * becomes 204px.
	 */
	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * Sets up the list, the header and the Handler, then auto-searches if the launching Intent
	 * carries search text.
	 */
	private  void init() {
		DisplayMetrics  dm = new DisplayMetrics();
		    getWindowManager().getDefaultDisplay().getMetrics(dm);
	        int width = dm.widthPixels;

	        // Each header icon is 68dp wide and 33dp is kept for the rest of the row, e.g. 1080px
	        // at density 3.0 is 360dp, and (360-33)/68 = 4 icons.
	        showNum = (px2dip(this, width)-33)/68;
		ll_activity_search_empty = (LinearLayout)findViewById(R.id.ll_activity_search_empty);
		searchDetailList = (XListView) findViewById(R.id.xlv_forum_search_detail);
		// Only loading more at the bottom is supported; onRefresh just stops the indicator.
		searchDetailList.setPullRefreshEnable(false);
		searchDetailList.setPullLoadEnable(true);
		searchDetailList.setXListViewListener(this);

		bt_forum_search = (Button) findViewById(R.id.bt_forum_search);// 搜索按钮
		bt_forum_search.setOnClickListener(listener);

		inflater = LayoutInflater.from(this);
		// Must run after searchDetailList is assigned, because initHeaderView attaches the header
		// to it.
		initHeaderView();

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Every message from the worker threads carries what 1; if a search failed before
				// setting arg1, it stays 0 and only the progress dialog is stopped.
				if (msg.what == 1) {
					stopProgressDialog();

					// Combined result: the Map holds forumData, userData and threadData lists
					// built by search.
					if (msg.arg1 == 1) {
						searchDetailList.setVisibility(0);
						// Both counters are 1 after a fresh 全部 search, so a one-page post result
						// disables loading more right away.
						if (maxCurrentPage == currentPage) {
							searchDetailList.setPullLoadEnable(false);
						}else{
							searchDetailList.setPullLoadEnable(true);
						}

						@SuppressWarnings("unchecked")
						Map<String, Object> map = (Map<String, Object>) msg.obj;
						// A null threadData means the thread call returned an error with an empty
						// data object, and the whole screen shows the empty view.
						if (map.get("threadData") == null) {// 搜索被拒绝：与没有结果一样
							ll_activity_search_empty.setVisibility(View.VISIBLE);
							searchDetailList.setVisibility(View.GONE);
							return;
						}
						ll_activity_search_empty.setVisibility(View.GONE);
						addHeadView(map);

					}
					if (msg.arg1 == 2) {//精选社类别
						if (maxCurrentForumPage == currentForumPage) {
							searchDetailList.setPullLoadEnable(false);
						}else{
							searchDetailList.setPullLoadEnable(true);
						}
						JSONArray jsonArray = (JSONArray) msg.obj;
						// mresult reflects this same request, so either a server error or an empty
						// array shows the empty view and leaves the list hidden.
						if (!mresult.isRight() || jsonArray.length() == 0) {
							ll_activity_search_empty.setVisibility(View.VISIBLE);
							searchDetailList.setVisibility(View.GONE);

							return;
						}else{
							ll_activity_search_empty.setVisibility(View.GONE);
							searchDetailList.setVisibility(View.VISIBLE);
						}
						// Replaces both list and adapter, so a later load-more appends to this
						// page-one list.
						list = null;
						list = DataDealUtil.JSONArrayToList(SearchActivity.this, jsonArray);
						adapter = null;
						adapter = new SearchAllAdapter(SearchActivity.this,
								list,searchCategory,false);
						searchDetailList.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
					if (msg.arg1 == 3) {//会员类别
						if (maxCurrentUserPage == currentUserPage) {
							searchDetailList.setPullLoadEnable(false);
						}else{
							searchDetailList.setPullLoadEnable(true);
						}
						JSONArray jsonArray = (JSONArray) msg.obj;
						if (!mresult.isRight() || jsonArray.length() == 0) {
							ll_activity_search_empty.setVisibility(View.VISIBLE);
							searchDetailList.setVisibility(View.GONE);
							return;
						}else{
							ll_activity_search_empty.setVisibility(View.GONE);
							searchDetailList.setVisibility(View.VISIBLE);
						}
						list = null;
						list = DataDealUtil.JSONArrayToList(SearchActivity.this, jsonArray);
						adapter = null;
						adapter = new SearchAllAdapter(SearchActivity.this,
								list,searchCategory,false);
						// Only the member adapter receives the login state here; onStart refreshes
						// it on return to the screen.
						adapter.setID(isLogin);
						searchDetailList.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}

					if (msg.arg1 == 4) {// 投稿类别
						if (maxCurrentThreadPage == currentThreadPage) {
							searchDetailList.setPullLoadEnable(false);
						}else{
							searchDetailList.setPullLoadEnable(true);
						}
						JSONArray jsonArray = (JSONArray) msg.obj;
						if (!mresult.isRight() || jsonArray.length() == 0) {
							ll_activity_search_empty.setVisibility(View.VISIBLE);
							searchDetailList.setVisibility(View.GONE);
							return;
						}else{
							ll_activity_search_empty.setVisibility(View.GONE);
							searchDetailList.setVisibility(View.VISIBLE);
						}
						list = null;
						list = DataDealUtil.JSONArrayToList(SearchActivity.this, jsonArray);
						adapter = null;
						adapter = new SearchAllAdapter(SearchActivity.this,
								list,searchCategory,false);
						searchDetailList.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}	

					// onLoadMore already pre-incremented the active counter, so stepping it back
					// makes the next pull request the same page again, e.g. forum page 2 to 3,
					// failed, back to 2.
					if (msg.arg1 == 6) {// 载入更多失败：停止加载，下次重新取这一页
						searchDetailList.stopLoadMore();
						if (searchCategory.equals("精选社")) {
							currentForumPage--;
						} else if (searchCategory.equals("会员")) {
							currentUserPage--;
						} else if (searchCategory.equals("投稿")) {
							currentThreadPage--;
						} else {
							currentPage--;
						}
					}
					if (msg.arg1 == 5) {// 载入更多
						// Picks the counter pair of the active category, with 全部 falling through
						// to currentPage and maxCurrentPage, and stops loading more once the last
						// page has arrived.
						if (searchCategory.equals("精选社") ? maxCurrentForumPage == currentForumPage : searchCategory.equals("会员") ? maxCurrentUserPage == currentUserPage
								: searchCategory.equals("投稿") ? maxCurrentThreadPage == currentThreadPage : maxCurrentPage == currentPage) {
							searchDetailList.setPullLoadEnable(false);
						}
						searchDetailList.stopLoadMore();
						JSONArray jsonArray = (JSONArray) msg.obj;
						List<Map<String, Object>> temp = DataDealUtil.JSONArrayToList(SearchActivity.this, jsonArray);
						// Appends to the list the adapter was built with in the arg1 1 to 4 paths,
						// so the new rows show after the existing ones.
						list.addAll(temp);
						adapter.setData(list);
						adapter.notifyDataSetChanged();
					}
				}
			}
		};

		intent=this.getIntent();
		// A non-empty search_content extra starts a forum search and sets the UI to match. search
		// takes the category as a parameter, so setting searchCategory afterwards still renders
		// correctly.
		if(intent.getStringExtra("search_content")!=null&&!intent.getStringExtra("search_content").equals("")){
			search(intent.getStringExtra("search_content"), "精选社");// 搜索精选社
			et_search_content.setText(intent.getStringExtra("search_content"));
			tv_search_category.setText("精选社");
			searchCategory = "精选社";
		}

	}



	/**
	 * Inflates the header once and keeps references to its views; search only toggles the header's
	 * visibility, and addHeadView rebuilds its forum and member rows.
	 */
	private void initHeaderView() {
		header = inflater.inflate(R.layout.activity_search_all_header_item,
				null);
		search_all_header_item = (LinearLayout) header
				.findViewById(R.id.search_all_header_item);

		ll_search_all_forum1 = (LinearLayout) header
				.findViewById(R.id.ll_search_all_forum1);
		ll_search_all_forum2 = (LinearLayout) header
				.findViewById(R.id.ll_search_all_forum2);
		ll_search_all_forum3 = (LinearLayout) header
				.findViewById(R.id.ll_search_all_forum3);
		ll_search_all_forum4 = (LinearLayout) header
				.findViewById(R.id.ll_search_all_forum4);
		ll_search_all_forum5 = (LinearLayout) header
				.findViewById(R.id.ll_search_all_forum5);
		ll_search_all_forum6 = (LinearLayout) header
				.findViewById(R.id.ll_search_all_forum6);

		ll_search_all_member1 = (LinearLayout) header
				.findViewById(R.id.ll_search_all_member1);
		ll_search_all_member2 = (LinearLayout) header
				.findViewById(R.id.ll_search_all_member2);
		ll_search_all_member3 = (LinearLayout) header
				.findViewById(R.id.ll_search_all_member3);
		ll_search_all_member4 = (LinearLayout) header
				.findViewById(R.id.ll_search_all_member4);
		ll_search_all_member5 = (LinearLayout) header
				.findViewById(R.id.ll_search_all_member5);
		ll_search_all_member6 = (LinearLayout) header
				.findViewById(R.id.ll_search_all_member6);


		tv_search_all_forum_null = (TextView) header
				.findViewById(R.id.tv_search_all_forum_null);
		tv_search_all_member_null = (TextView) header
				.findViewById(R.id.tv_search_all_member_null);
		tv_search_all_thread_null = (TextView) header
				.findViewById(R.id.tv_search_all_thread_null);
		tv_search_forum_all_num = (TextView) header
				.findViewById(R.id.tv_search_forum_all_num);
		tv_search_member_all_num = (TextView) header
				.findViewById(R.id.tv_search_member_all_num);
		tv_search_thread_all_num = (TextView) header
				.findViewById(R.id.tv_search_thread_all_num);

		tv_search_all_forum_name1 = (TextView) header
				.findViewById(R.id.tv_search_all_forum_name1);
		tv_search_all_forum_name2 = (TextView) header
				.findViewById(R.id.tv_search_all_forum_name2);
		tv_search_all_forum_name3 = (TextView) header
				.findViewById(R.id.tv_search_all_forum_name3);
		tv_search_all_forum_name4 = (TextView) header
				.findViewById(R.id.tv_search_all_forum_name4);

		tv_search_all_member_name1 = (TextView) header
				.findViewById(R.id.tv_search_all_member_name1);
		tv_search_all_member_name2 = (TextView) header
				.findViewById(R.id.tv_search_all_member_name2);
		tv_search_all_member_name3 = (TextView) header
				.findViewById(R.id.tv_search_all_member_name3);
		tv_search_all_member_name4 = (TextView) header
				.findViewById(R.id.tv_search_all_member_name4);
		tv_search_all_member_name5 = (TextView) header
				.findViewById(R.id.tv_search_all_member_name5);
		tv_search_all_member_name6 = (TextView) header
				.findViewById(R.id.tv_search_all_member_name6);

		iv_search_all_forum_image1 = (ImageView) header
				.findViewById(R.id.iv_search_all_forum_image1);
		iv_search_all_forum_image2 = (ImageView) header
				.findViewById(R.id.iv_search_all_forum_image2);
		iv_search_all_forum_image3 = (ImageView) header
				.findViewById(R.id.iv_search_all_forum_image3);
		iv_search_all_forum_image4 = (ImageView) header
				.findViewById(R.id.iv_search_all_forum_image4);
		iv_search_all_forum_image5 = (ImageView) header
				.findViewById(R.id.iv_search_all_forum_image5);
		iv_search_all_forum_image6 = (ImageView) header
				.findViewById(R.id.iv_search_all_forum_image6);

		iv_search_all_member_image1 = (ImageView) header
				.findViewById(R.id.iv_search_all_member_image1);
		iv_search_all_member_image2 = (ImageView) header
				.findViewById(R.id.iv_search_all_member_image2);
		iv_search_all_member_image3 = (ImageView) header
				.findViewById(R.id.iv_search_all_member_image3);
		iv_search_all_member_image4 = (ImageView) header
				.findViewById(R.id.iv_search_all_member_image4);
		iv_search_all_member_image5 = (ImageView) header
				.findViewById(R.id.iv_search_all_member_image5);
		iv_search_all_member_image6 = (ImageView) header
				.findViewById(R.id.iv_search_all_member_image6);

		iv_search_all_forum_more = (ImageView) header
				.findViewById(R.id.iv_search_all_forum_more);
		iv_search_all_member_more = (ImageView) header
				.findViewById(R.id.iv_search_all_member_more);

		ll_search_all_forum = (LinearLayout) header
				.findViewById(R.id.ll_search_all_forum);
		ll_search_all_member = (LinearLayout) header
				.findViewById(R.id.ll_search_all_member);

		ll_search_all_member_empty = (LinearLayout) header
				.findViewById(R.id.ll_search_all_member_empty);
		ll_search_all_forum_empty = (LinearLayout) header
				.findViewById(R.id.ll_search_all_forum_empty);
		ll_search_all_thread_empty = (LinearLayout) header
				.findViewById(R.id.ll_search_all_thread_empty);

		// Added before any adapter is set on the list, and added only once per activity.
		searchDetailList.addHeaderView(header);
	}


	@SuppressWarnings("unchecked")
	protected void addHeadView(Map<String, Object> map) {
		// Each cast may yield null when the matching API call reported an error with empty data.
		forumData = (List<Map<String, Object>>) map.get("forumData");
		userData = (List<Map<String, Object>>) map.get("userData");
		threadData = (List<Map<String, Object>>) map.get("threadData");

		// The counts come from the latest 全部 search; the row is cleared first so repeated searches
		// never stack old icons.
		tv_search_forum_all_num.setText("相关精选社(" + forumCount + ")");
		tv_search_all_forum_null.setVisibility(View.GONE);
		ll_search_all_forum.removeAllViews();
		// Three cases: at least showNum results shows showNum icons, the last with a more button;
		// fewer but non-zero shows all without one; zero shows the none text. E.g. 10 forums with
		// showNum 4 shows 4 icons plus more.
		if (forumCount >= showNum) {
			setSearchAllForumList(showNum,1, forumData);
		} else if (forumCount < showNum && forumCount != 0) {
			setSearchAllForumList(forumCount,0, forumData);
		} else if (forumCount == 0) {
			tv_search_all_forum_null.setVisibility(View.VISIBLE);
		}

		tv_search_member_all_num.setText("相关会员(" + userCount + ")");
		tv_search_all_member_null.setVisibility(View.GONE);
		ll_search_all_member.removeAllViews();
		// Same three-way split as forums, but the icon paths also need a non-empty userData list.
		if (userCount >= showNum && userData.size() > 0) {
			setSearchAllUserList(showNum,1, userData);
		} else if (userCount < showNum && userCount != 0 && userData.size() > 0) {
			setSearchAllUserList(userCount,0, userData);
		} else if (userCount == 0) {
			tv_search_all_member_null.setVisibility(View.VISIBLE);
		}

		tv_search_thread_all_num.setText("相关投稿(" + threadsCount + ")");
		// Both branches bind threadData to a fresh adapter; only the non-zero branch assigns list,
		// which load-more appends to.
		if (threadsCount != 0) {
			adapter = new SearchAllAdapter(SearchActivity.this, threadData,searchCategory,true);
			list = threadData;
			searchDetailList.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} else {
			adapter = new SearchAllAdapter(SearchActivity.this, threadData,searchCategory,true);
			searchDetailList.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			tv_search_all_thread_null.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 在头部横向列出前num个精选社，more不为0时最后一项显示“更多”
	 */
	private void setSearchAllForumList(int num,int more, final List<Map<String, Object>> data) {
		// Expects data to hold at least num entries; addHeadView passes either showNum or the full
		// count.
		for (int i = 0; i < num; i++) {
			final Map<String, Object> map = data.get(i);
			forumView = inflater.inflate(
					R.layout.activity_search_all_header_forum_item, null);

			// ViewHolder's fields are static and are overwritten on every pass, so they only refer
			// to the item being built in this iteration.
			ViewHolder.name = (TextView) forumView
					.findViewById(R.id.tv_search_all_forum_name);
			ViewHolder.icon = (ImageView) forumView
					.findViewById(R.id.iv_search_all_forum_image);
			ViewHolder.layout = (LinearLayout) forumView
					.findViewById(R.id.ll_search_all_forum);
			// The listener captures this item's map, not ViewHolder, so each icon opens its own
			// forum.
			ViewHolder.layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SearchActivity.this,
							ForumDetailActivity.class);
					// The fid is sent as an int parsed from the map's string form, so a
					// non-numeric value throws on click.
					intent.putExtra("fid", Integer.parseInt(map.get("fid")
							.toString()));
					startActivity(intent);
					overridePendingTransition(R.layout.push_left_in, R.layout.push_left_out);

				}
			});
		// Only the last icon of a truncated row gets the more button, which switches to the forum
		// category and re-runs the search with the current keyword.
		if(more!=0){
		if(i==num-1){
			//最后一个
			ViewHolder.more = (ImageView)forumView.findViewById(R.id.iv_search_all_forum_more);
			ViewHolder.more.setVisibility(View.VISIBLE);
			ViewHolder.more.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					tv_search_category.setText("精选社");
					searchCategory = "精选社";
					search(keyWord, "精选社");// 搜索精选社
				}
			});
		}
}

			ViewHolder.name.setText(data.get(i).get("name").toString());
			ImageCacheUtil.setImageView(data.get(i).get("icon").toString(),
					ViewHolder.icon, this);
			// Only the first icon gets an explicit 68dp width with a 5dp left margin; later icons
			// keep the sizes from their inflated layout.
			if (i == 0) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						dip2px(SearchActivity.this, 68),
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(dip2px(SearchActivity.this, 5), 0, 0, 0);
				ViewHolder.layout.setLayoutParams(lp);
			}

			// Inserting at index i keeps icons in result order after removeAllViews cleared the
			// row.
			ll_search_all_forum.addView(forumView, i);
		}
	}

	/**
	 * Builds the member row the same way as the forum row, but reads avatar instead of icon and
	 * opens a profile by uid string.
	 */
	private void setSearchAllUserList(int num,int more, final List<Map<String, Object>> data) {
		for (int i = 0; i < num; i++) {
			final Map<String, Object> map = data.get(i);
			userView = inflater.inflate(
					R.layout.activity_search_all_header_user_item, null);


			ViewHolder.name = (TextView) userView
					.findViewById(R.id.tv_search_all_member_name);
			ViewHolder.icon = (ImageView) userView
					.findViewById(R.id.iv_search_all_member_image);
			ViewHolder.layout = (LinearLayout) userView
					.findViewById(R.id.ll_search_all_member);
			ViewHolder.layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SearchActivity.this,HisPersonalCenterActivity.class);
					intent.putExtra("uid", map.get("uid").toString());
					startActivity(intent);
					overridePendingTransition(R.layout.push_left_in, R.layout.push_left_out);
				}
			});


		// On a truncated row the more button switches the category to 会员 and searches again with
		// the stored keyword.
		if(more!=0){
			if(i==num-1){
				//最后一个
				ViewHolder.more = (ImageView)userView.findViewById(R.id.iv_search_all_member_more);
				ViewHolder.more.setVisibility(View.VISIBLE);
				ViewHolder.more.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						tv_search_category.setText("会员");
						searchCategory = "会员";
						search(keyWord, "会员");// 搜索会员
					}
				});
			}
	}


			ViewHolder.name.setText(data.get(i).get("name").toString());
			ImageCacheUtil.setImageView(data.get(i).get("avatar").toString(),
					ViewHolder.icon, this);
			// Same first-item sizing as the forum row: 68dp wide with a 5dp left margin.
			if (i == 0) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						dip2px(SearchActivity.this, 68),
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(dip2px(SearchActivity.this, 5), 0, 0, 0);
				ViewHolder.layout.setLayoutParams(lp);
			}

			ll_search_all_member.addView(userView, i);
		}
	}

	/**
	 * 按类别搜索关键字，从第1页开始
	 *
	 * @param keyWord
	 * @param searchCategory
	 */
	public void search(final String keyWord, final String searchCategory) {
		// With no network only a toast is shown, and the counters and views keep their state.
		if (!mresult.checkNetState(this)) {
			MyToast.makeText(SearchActivity.this, "网络不给力", Toast.LENGTH_SHORT,0)
					.show();
		} else {
			// Resetting all four counters makes each pre-increment below request page 1 of a fresh
			// search.
			currentPage = 0;
			currentForumPage = 0;
			currentUserPage = 0;
			currentThreadPage = 0;
			if(searchCategory.equals("全部")){
				search_all_header_item.setVisibility(View.VISIBLE);

			}else{
				search_all_header_item.setVisibility(View.GONE);
			}
			// The list stays hidden until the handler decides between results and the empty view.
			searchDetailList.setVisibility(View.GONE);
			startProgressDialog(SearchActivity.this, "正在加载...");
			if (searchCategory.equals("全部")) {

			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Obtained with the handler as target, so sendToTarget in finally delivers it
					// on the main thread.
					Message msg = Message.obtain(handler);

					try {
						if (searchCategory.equals("全部")) {
							Map<String, Object> map = new HashMap<String, Object>();

							API api = new API(SearchActivity.this);
							// In 全部 mode the forum and member calls only fetch page 1 for the
							// header; paging then follows currentPage for posts.
							JSONObject json = api.searchForums(keyWord, ++currentForumPage);
							// A section becomes null only when errno is non-zero and data is
							// empty; any other response is parsed as a result.
							if (json.getInt("errno") != 0
									&& json.getJSONObject("data").length() == 0) {
								map.put("forumData", null);
							} else {
								forumCount = json.getJSONObject("data")
										.getInt("forum_count");
								dataList = new ArrayList<Map<String, Object>>();
								dataList = DataDealUtil.JSONArrayToList(SearchActivity.this, json.getJSONObject(
										"data").getJSONArray("forum"));
								map.put("forumData", dataList);
							}

							api = new API(SearchActivity.this);
							json = api.searchUsers(keyWord, ++currentUserPage);
							if (json.getInt("errno") != 0
									&& json.getJSONObject("data").length() == 0) {
								map.put("userData", null);

							} else {
								userCount = json.getJSONObject("data").getInt(
										"user_count");
								dataList = new ArrayList<Map<String, Object>>();
								dataList = DataDealUtil.JSONArrayToList(SearchActivity.this, json.getJSONObject(
										"data").getJSONArray("user"));
								map.put("userData", dataList);
							}

							api = new API(SearchActivity.this);
							json = api.searchThreads(keyWord, ++currentPage);
							if (json.getInt("errno") != 0
									&& json.getJSONObject("data").length() == 0) {
								map.put("threadData", null);
							} else {
								threadsCount = json.getJSONObject("data")
										.getInt("thread_count");
								// Only the post call sets a max page in 全部 mode, because only the
								// post list pages there.
								maxCurrentPage = json.getJSONObject("data")
										.getInt("max_page");
								dataList = new ArrayList<Map<String, Object>>();
								dataList = DataDealUtil.JSONArrayToList(SearchActivity.this, json.getJSONObject(
										"data").getJSONArray("thread"));
								map.put("threadData", dataList);
							}
							// arg1 1 tells the handler to build the header and post list from this
							// map.
							msg.obj = map;
							msg.arg1 = 1;
						}

						if (searchCategory.equals("精选社")) {// 精选社模块
							API api = new API(SearchActivity.this);
							JSONObject json = api.searchForums(keyWord, ++currentForumPage);

							// Records the errno and errstr so the handler can test the same
							// outcome through mresult; on an error arg1 stays 0.
							mresult.setError(json.getInt("errno"), json
									.getString("errstr"));
							if (mresult.isRight()) {
								maxCurrentForumPage = Integer
										.parseInt(json
												.getJSONObject("data")
												.get("max_page")
												.toString());

								// The handler receives the raw JSONArray and converts it on the
								// main thread.
								msg.obj = json.getJSONObject("data")
										.getJSONArray("forum");
								msg.arg1 = 2;
							}

						} else if (searchCategory.equals("会员")) {// 会员模块
							API api = new API(SearchActivity.this);
							JSONObject json = api.searchUsers(keyWord, ++currentUserPage);
							mresult.setError(json.getInt("errno"), json
									.getString("errstr"));
							if (mresult.isRight()) {
								maxCurrentUserPage = Integer.parseInt(json
										.getJSONObject("data").get("max_page")
										.toString());

								msg.obj = json.getJSONObject("data")
										.getJSONArray("user");
								msg.arg1 = 3;
							}
						} else if (searchCategory.equals("投稿")) { // 投稿模块
							API api = new API(SearchActivity.this);
							JSONObject json = api.searchThreads(keyWord, ++currentThreadPage);
							mresult.setError(json.getInt("errno"), json
									.getString("errstr"));
							if (mresult.isRight()) {
								maxCurrentThreadPage = Integer.parseInt(json
										.getJSONObject("data").get("max_page")
										.toString());

								msg.obj = json.getJSONObject("data")
										.getJSONArray("thread");
								msg.arg1 = 4;

							}
						}

					} catch (APIException e) {
						// Errors are only logged; the finally block still sends the message, so
						// the progress dialog is dismissed.
						mresult.printError(TAG + "  APIException: "
								+ e.getMessage());
					} catch (JSONException e) {
						mresult.printError(TAG + "  APIException: "
								+ e.getMessage());
					} finally {
						// Runs on every path, including exceptions, so the loading state always
						// ends.
						msg.what = 1;
						msg.sendToTarget();
					}
				}
			}).start();
		}

	}

	private void initView() {
		tv_search_category = (TextView) findViewById(R.id.tv_search_category);// 搜索类型
		tv_search_category.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The label and the icon both open the category popup anchored at the label.
				titlePopup.show(v, false);

			}
		});
		iv_search_category_icon = (ImageView) findViewById(R.id.iv_search_category_icon);
		iv_search_category_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				titlePopup.show(tv_search_category, false);
			}
		});
		et_search_content = (EditText) findViewById(R.id.et_search_content);// 内容
		et_search_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Send, Done or an Enter key-down each trigger a search; returning false leaves
				// the editor's default action handling in place.
				if (actionId == EditorInfo.IME_ACTION_SEND
						|| actionId == EditorInfo.IME_ACTION_DONE
						|| (event != null
						&& KeyEvent.KEYCODE_ENTER == event.getKeyCode()
						&& KeyEvent.ACTION_DOWN == event.getAction())) {
					// 执行搜索
					keyWord = et_search_content.getText().toString();
					search(keyWord, searchCategory);

				}
				return false;
			}
		});
		et_search_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {// 记录输入的关键字
				// Keeps keyWord current, so picking a category or tapping more can search without
				// re-reading the field.
				keyWord = et_search_content.getText().toString().trim();

			}
		});
		iv_search_line = (ImageView) findViewById(R.id.iv_search_line);
		// 实例化标题栏弹窗
		titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, LayoutInflater.from(this)
				.inflate(R.layout.search_popup, null));
	}

	/**
	 * Popup positions 0 to 3 follow the order of addAction calls and map to the four category
	 * strings.
	 */
	private void initData() {
		// 给标题栏弹窗添加子类
		titlePopup
				.addAction(new ActionItem(this, "全部"));
		titlePopup.addAction(new ActionItem(this, "精选社"));
		titlePopup.addAction(new ActionItem(this, "会员"));
		titlePopup.addAction(new ActionItem(this, "投稿"));

		TitlePopup.OnItemOnClickListener onItemOnClickListener = new TitlePopup.OnItemOnClickListener() {

			@Override
			public void onItemClick(ActionItem item, int position, View view) {
				switch (position) {// 对应位置的子类
				case 0:
					// 所有的搜索
					if (search_all_header_item != null) {
						search_all_header_item.setVisibility(View.VISIBLE);
					}
					tv_search_category.setText("全部");
					searchCategory = "全部";
					// Every category change resets all counters, and searches only when a
					// non-empty keyword is already stored.
					currentPage = 0;
					currentForumPage = 0;
					currentUserPage = 0;
					currentThreadPage = 0;
					if (keyWord != null&&!keyWord.equals("")) {// 如果已经有内容了则搜索
						search(keyWord, searchCategory);
					}
					break;
				case 1:
					// 精选社
					if (search_all_header_item != null) {
						search_all_header_item.setVisibility(View.GONE);
					}
					tv_search_category.setText("精选社");
					searchCategory = "精选社";
					currentPage = 0;
					currentForumPage = 0;
					currentUserPage = 0;
					currentThreadPage = 0;
					if (keyWord != null&&!keyWord.equals("")) {// 如果已经有内容了则搜索
						search(keyWord, searchCategory);
					}
					break;
				case 2:
					// 会员类
					if (search_all_header_item != null) {
						search_all_header_item.setVisibility(View.GONE);
					}
					tv_search_category.setText("会员");
					searchCategory = "会员";
					currentPage = 0;
					currentForumPage = 0;
					currentUserPage = 0;
					currentThreadPage = 0;
					if (keyWord != null&&!keyWord.equals("")) {// 如果已经有内容了则搜索
						search(keyWord, searchCategory);
					}
					break;
				case 3:
					// 投稿
					if (search_all_header_item != null) {
						search_all_header_item.setVisibility(View.GONE);
					}
					tv_search_category.setText("投稿");
					searchCategory = "投稿";
					currentPage = 0;
					currentForumPage = 0;
					currentUserPage = 0;
					currentThreadPage = 0;
					if (keyWord != null&&!keyWord.equals("")) {// 如果已经有内容了则搜索
						search(keyWord, searchCategory);
					}
					break;

				default:
					break;
				}
			}
		};
		titlePopup.setItemOnClickListener(onItemOnClickListener);
	}

	/**
	 * Registered on the search button in init; the member cases pass the matching user_uid field
	 * to the profile screen.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
				case R.id.bt_forum_search:// 点击搜索按钮
					// Clearing adapter makes onStart skip setting the login state until a new
					// result adapter exists.
					adapter = null;
					keyWord = et_search_content.getText().toString().trim();
					search(keyWord, searchCategory);
					break;

				case R.id.ll_search_all_member1:
					 intent = new Intent(SearchActivity.this,HisPersonalCenterActivity.class);
					intent.putExtra("uid", user_uid1);
					startActivity(intent);
					overridePendingTransition(R.layout.push_left_in, R.layout.push_left_out);
					break;
				case R.id.ll_search_all_member2:
					intent = new Intent(SearchActivity.this,HisPersonalCenterActivity.class);
					intent.putExtra("uid", user_uid2);
					startActivity(intent);
					overridePendingTransition(R.layout.push_left_in, R.layout.push_left_out);
					break;
				case R.id.ll_search_all_member3:
					intent = new Intent(SearchActivity.this,HisPersonalCenterActivity.class);
					intent.putExtra("uid", user_uid3);
					startActivity(intent);
					overridePendingTransition(R.layout.push_left_in, R.layout.push_left_out);
					break;
				case R.id.ll_search_all_member4:
					intent = new Intent(SearchActivity.this,HisPersonalCenterActivity.class);
					intent.putExtra("uid", user_uid4);
					startActivity(intent);
					overridePendingTransition(R.layout.push_left_in, R.layout.push_left_out);
					break;
			default:
				break;
			}
		}
	};

	@Override
	public void onRefresh() {
		// Pull-to-refresh is turned off in init, so this only stops the indicator.
		searchDetailList.stopRefresh();
	}

	@Override
	public void onLoadMore() {
		// With no network the indicator is stopped right away, and the page counters are left
		// unchanged.
		if (!mresult.checkNetState(this)) {
			MyToast.makeText(SearchActivity.this, "网络不给力",
					Toast.LENGTH_SHORT,0).show();
			searchDetailList.stopLoadMore();
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = Message.obtain(handler);
					// Defaults to the failure code so an API error or exception tells the handler
					// to roll the page counter back.
					msg.arg1 = 6;// 取到这一页时改为5
					try {
						if (searchCategory.equals("全部")) {
							API api = new API(SearchActivity.this);
							// In 全部 mode more pages come only from the post search, using
							// currentPage.
							JSONObject json = api.searchThreads(keyWord, ++currentPage);
							mresult.setError(json.getInt("errno"),
									json.getString("errstr"));
							if (mresult.isRight()) {
								msg.obj = json.getJSONObject("data")
										.getJSONArray("thread");
								msg.arg1 = 5;
							}
						} else if(searchCategory.equals("精选社")){// 精选社的加载更多
							API api = new API(SearchActivity.this);
							JSONObject json = api.searchForums(keyWord, ++currentForumPage);
							mresult.setError(json.getInt("errno"),
									json.getString("errstr"));
							if (mresult.isRight()) {
								msg.obj = json.getJSONObject("data").getJSONArray(
										"forum");
								msg.arg1 = 5;

							}
						}else if(searchCategory.equals("会员")){// 会员的加载更多
							API api = new API(SearchActivity.this);
							JSONObject json = api.searchUsers(keyWord, ++currentUserPage);
							mresult.setError(json.getInt("errno"), json
									.getString("errstr"));
							if (mresult.isRight()) {

								msg.obj = json.getJSONObject("data").getJSONArray(
										"user");
								msg.arg1 = 5;

							}
						}else if(searchCategory.equals("投稿")){// 投稿的加载更多
							API api = new API(SearchActivity.this);
							JSONObject json = api.searchThreads(keyWord, ++currentThreadPage);
							mresult.setError(json.getInt("errno"),
									json.getString("errstr"));
							if (mresult.isRight()) {
								msg.obj = json.getJSONObject("data")
										.getJSONArray("thread");
								msg.arg1 = 5;
							}
						}
					} catch (APIException e) {
						// Logged only; arg1 is still 6, so the handler undoes the pre-increment.
						Log.e(TAG, "APIException____搜索,全部,投稿部分...");
						e.printStackTrace();
					} catch (JSONException e) {
						Log.e(TAG, "JSONException____搜索,全部,投稿部分...");
						e.printStackTrace();
					} finally {
						msg.what = 1;
						msg.sendToTarget();
					}
				}
			}).start();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		//判断是否处于登录状态
		if (adapter != null) {
			setLoginState();
			adapter.setID(isLogin);
		}
	}

	/**
	 * 缓存类
	 *
	 */
	static class ViewHolder {
		private static TextView name;
		private static ImageView icon;
		private static ImageView more;
		private static LinearLayout layout;
	}

}
