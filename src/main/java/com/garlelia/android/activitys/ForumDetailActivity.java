/*
 * Shows one forum's post feed in three tabs (showType 1 all posts, 2 classic, 3
 * moderator-published) inside an XListView. Worker threads call API for pages, forum info,
 * subscribe and feed-count checks, and post the results to one main-thread Handler, which branches
 * on msg.what and then on msg.arg1. getData first shows the cached copy of the tab from
 * TextCacheUtil, then fetches page 1. Each new response is written back to that cache. initHeader
 * and addHeader build a list header holding the topic banner and the join and editor buttons, and
 * showBtn sets those buttons from the role flags. A Timer runs CheckTask, which compares server
 * feed counts with the counts recorded at load time and shows "new posts" hints or red dots.
 */
package com.garlelia.android.activitys;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlelia.android.R;
import com.garlelia.android.adapter.ForumDetailAdapter;
import com.garlelia.android.appwidget.API;
import com.garlelia.android.appwidget.APIException;
import com.garlelia.android.appwidget.ActionItem;
import com.garlelia.android.appwidget.MyApplication;
import com.garlelia.android.appwidget.TitlePopup;
import com.garlelia.android.bean.Mresult;
import com.garlelia.android.service.FxService;
import com.garlelia.android.utils.AppUtils;
import com.garlelia.android.utils.DataDealUtil;
import com.garlelia.android.utils.ImageCacheUtil;
import com.garlelia.android.utils.TextCacheUtil;
import com.garlelia.android.view.CannelSubscribe;
import com.garlelia.android.view.ForumDetailDialog;
import com.garlelia.android.view.InformDialog;
import com.garlelia.android.view.MyToast;
import com.garlelia.android.view.XListView;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 社区里面帖子的列表
 */
@SuppressLint({ "CutPasteId", "ResourceAsColor" }) public class ForumDetailActivity extends FatherActivity implements XListView.IXListViewListener{
	// These three hold resource id values used as plain ints. BE_EDITOR_CODE is the request code
	// for ToBeEditorActivity, and onActivityResult compares resultCode against BE_EDITOR_OK and
	// BE_EDITOR_FAIL.
	private static final int BE_EDITOR_OK = R.id.avatar;
	private static final int BE_EDITOR_FAIL = R.id.tv_activity_to_be_editor_name;
	private static final int BE_EDITOR_CODE = R.id.username;
	private String TAG = this.getClass().getSimpleName();
	private View contentView;
	public XListView forumDetailList;
	// Dismissed and cleared in onDestroy.
	ForumDetailDialog dialog;
	private ImageView iv_forum_detail_thread;
	private Intent intent;
	// Backing list shared with the adapter. A what 2 message clears and refills it, arg1 8 appends
	// to its end, and arg1 9 inserts at index 0.
	private List<Map<String, Object>> list;
	private ForumDetailAdapter adapter;
	// Comes from the "fid" extra and defaults to -1. getForumInfoData refuses to request with -1
	// and shows a parameter-error toast instead.
	private int forum_id;
	private RelativeLayout rl_forum_detail_all_dynamic;
	private RelativeLayout rl_forum_detail_j_dynamic;
	private RelativeLayout rl_forum_detail_s_dynamic;
	private TextView tv_forum_detail_all_dynamic;
	private TextView tv_forum_detail_j_dynamic;
	private TextView tv_forum_detail_s_dynamic;
	private TextPaint tp_forum_detail_all_dynamic;
	private TextPaint tp_forum_detail_j_dynamic;
	private TextPaint tp_forum_detail_s_dynamic;
	private ImageView iv_forum_detail_all_dynamic;
	private ImageView iv_forum_detail_j_dynamic;
	private ImageView iv_forum_detail_s_dynamic;
	private String forum_name;
	// Comes from the "myCenter" extra and is passed through to GetJxsDetail and getForumInfo.
	private boolean isFromUserHome = false;
	String radioCheck;
	private boolean toBeEditorSuccess = false;
	// onStart skips the login re-check and the forum-info reload on the first start, because init
	// has just started loading.
	private boolean isFirstOpen = true;
	// Shared error holder. Worker threads write it and the handler reads isRight()/getErrstr() on
	// the main thread, so its value is whatever the last finished request left.
	private Mresult mresult = new Mresult();
	// The "kaoderv3" preferences supply provinceCount, the garlelia_auth login marker, the
	// thread_success flag and the isMyHomeDataUpdated flag.
	private SharedPreferences sp;
	// Holds the is_first_ForumDetailActivity flag, so the guide screen opens only on the first
	// successful load.
	private SharedPreferences isFirstSP;
	private String modName;
	private String modAvatarUrl;
	private boolean isSubscribes = false;
	private boolean isEditor = false;
	private boolean isForumManage = false;
	private Button subscribeBtn;
	private Button subscribeBtn1;
	private Button subscribeBtn_1;
	private Button subscribeBtn1_1;
	private Button toBeEditorBtn1;
	private Button toBeEditorBtn;
	private Button toBeEditorBtn1_1;
	private Button toBeEditorBtn_1;
	private LinearLayout  ll_subscribeBtn1;
	private LinearLayout  ll_subscribeBtn;
	// Star text shown on the editor's button by showBtn. Forum info replaces it with its "ustars"
	// value.
	public String ustar="我要当小编";
	// Read in onCreate with default 1, then passed to the adapter and to every getAdvertisement
	// call.
	private int provinceCount;
	// One "maxid" value per tab (all, classic, moderator), updated whenever that tab receives a
	// response.
	private int maxid = 0;
	private int maxidJ = 0;
	private int maxidS = 0;
	
	// Feed-count baselines per tab, where -1 means unknown. sendAndDealData's thread sets
	// currentCount*, CheckTask sets newCount*, and Dvalue* holds new minus current. Selecting a
	// tab copies newCount into currentCount, which restarts that tab's update count.
	private int currentCount = -1;
	private int newCount = -1;
	private int currentCountJ = -1;
	private int newCountJ = -1;
	private int currentCountS = -1;
	private int newCountS = -1;
	private int Dvalue = -1;
	private int DvalueJ = -1;
	private int DvalueS = -1;
	// Filled by upgrade() from "user_upgrade_info" and read when the editor progress dialog opens.
	private int numerator;
	private int denominator;
	private int digestnum;
	private double digestrate;
	private ImageView iv_forum_upgrade_num;
	private ImageView iv_forum_upgrade_rate;
	private TextView tv_forum_upgrade_numerator;
	private TextView tv_forum_upgrade_digestnum;
	private TextView tv_forum_upgrade_rate;
	private TextView tv_forum_upgrade_digestrate;
	// Marks tabs that have unseen posts. The arg1 100 branch sets them for tabs other than the
	// current one, and selecting a tab clears its own flag.
	private boolean isUpdateA = false;
	private boolean isUpdateJ = false;
	private boolean isUpdateS = false;
	private ImageView iv_forum_detail_update;
	
	// 1 = all posts, 2 = classic, 3 = moderator-published. lastShowType keeps the tab that was
	// active before the last switch, so what 3 can restore its highlight.
	private int showType = 1;
	private int lastShowType = 0;
	private Handler handler;
	private TextView ForumName;
	private Button forum_detail_back;
	private ImageView iv_forum_detail_show;
	private TitlePopup titlePopup;
	// Gates initHeader and addHeader. It starts true and sendAndDealData sets it true again
	// whenever it parses a top topic.
	private boolean isHeadered = true;
	// Title of the last parsed top topic. The arg1 9 branch rebuilds the header only when an
	// incoming title differs from it.
	private String last_header_title = null;
	private boolean is_have_header = false;
	// isCovered becomes true once a top topic has a non-empty banner plus a title and a stopicid,
	// and it selects the banner header layout. isCoverednow asks the next what 2 message to
	// rebuild the header.
	private boolean isCovered = false;
	private boolean isCoverednow = false;
	private ImageView headerBanner;
	private TextView headerTitle;
	/* 头部中的元素 */
	View header = null;
	// Guarantees the list receives addHeaderView only once.
	private boolean isEverHeadered = false;
	private ImageView headerIcon;
	private TextView headerSid;
	private String stopicid;
	private String tid;
	private String header_banner;
	private String header_title;
	private String header_icon;
	private String header_sid;
	private int topicid;
	// Last page requested per tab. It is pre-incremented before each request, so the value 0 set
	// by a refresh or tab switch makes the next request page 1. When it equals the tab's max_page,
	// the handler disables pull-to-load.
	private int currentPage = 0;
	private int currentPageJ = 0;
	private int currentPageS = 0;
	private int maxCurrentPage = 0;
	private int maxCurrentPageJ = 0;
	private int maxCurrentPageS = 0;
	// Written by CheckTask on the timer thread.
	private boolean netIsGood = true;
	// Counts onResume calls, because the first resume follows init, which has already scheduled
	// the timer.
	private int resumeExeCount = 0;
	// True when the header uses the banner layout. Every button update picks the "1"-suffixed
	// button set when true and the plain set otherwise.
	private boolean haveStoic = false;
	private boolean showBtnYet = false;
	private CheckTask checkTask;
	private boolean isThread = true;
	private Timer timer;
	// List scroll offsets saved when scrolling stops. A what 2 message scrolls back to them after
	// refilling.
	private int scrolledX = 0;
	private int scrolledY = 0;
	// Advertisement entry appended to page data. Only odd pages of tab 1 fetch one, and it stays
	// an empty map when none is fetched.
	private Map<String, Object> advertisementMap;
	private Map<String, Object> dynamicMap;
	private Button hint;
	private Button hintJ;
	private Button hintS;
	private JSONObject upgradeJson;
	private JSONObject levelJson;
	private LayoutInflater inflater;
	private View footView;
	
    // Used only in onActivityResult to forward SSO authorization callbacks.
    final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);

    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		contentView = LayoutInflater.from(this).inflate(
				R.layout.activity_forum_detail, null);
		setContentView(contentView);
		// Both preference files must be open before init, because init's handler and data loads
		// read them.
		sp = getSharedPreferences("kaoderv3", MODE_PRIVATE);
		isFirstSP = getSharedPreferences("is_first", MODE_PRIVATE);
		contentView.requestFocus();
		setTitleBar();
		provinceCount = sp.getInt("provinceCount",1);
		// init builds the views and handler, starts the first load and schedules the update timer.
		init();
	}

	/**
	 * 刷新小红点的方法...
	 */
	private void addNewRed(String type, int position, boolean addRed) {
		// Replaces the popup entry at position with a new ActionItem carrying the same label. With
		// addRed the new entry also gets the news_indicator drawable, and without it the entry is
		// plain.
		if (addRed) {
			titlePopup.getAction(position);
			ActionItem action1 = new ActionItem(this, type,getResources().getDrawable(R.drawable.news_indicator));
			titlePopup.setAction(action1, position);
		} else {
			titlePopup.getAction(position);
			ActionItem action1 = new ActionItem(this, type);
			titlePopup.setAction(action1, position);
		}
	}

	/**
	 * 初始化数据的方法。目前只有标题的内容
	 */
	private void initData() {
		// Popup positions 0, 1 and 2 correspond to showType 1, 2 and 3.
		titlePopup.addAction(new ActionItem(this, "全部动态"));
		titlePopup.addAction(new ActionItem(this, "精品"));
		titlePopup.addAction(new ActionItem(this, "社长发布"));
		titlePopup
				.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
					@SuppressLint("NewApi")
					@Override
					public void onItemClick(ActionItem item, int position,
							View view) {
						// Clears the previously highlighted popup row: setBackgroundDrawable below
						// API 16, setBackground from 16 on.
						if (oldView != null) {
							if(Build.VERSION.SDK_INT < 16){
								 oldView.setBackgroundDrawable(null);  
							}else{
								 oldView.setBackground(null);  
							}
						}
						oldView = view;
						view.setBackgroundResource(R.drawable.list_item_bg_share);

						switch (position) {
							case 0:
								isUpdateA = false;
								showType = 1;
								titlePopup.setShowType(showType);
								// Resets this tab to page 0 and sets isRefresh, so getData skips
								// the cache and requests page 1 from the network.
								currentPage = 0;
								isRefresh = true;
								forumDetailList.setPullLoadEnable(true);
								getData();
								addNewRed("全部动态", 0, false);
								// Hides the title update indicator only when no tab has pending
								// updates left.
								if(!isUpdateA &&! isUpdateS &&! isUpdateJ){
									iv_forum_detail_update.setVisibility(View.GONE);
								}
								// Moves this tab's baseline to the latest polled count, so the
								// next poll counts only posts newer than this point.
								currentCount = newCount;
								break;
							case 1:
								isUpdateJ = false;
								showType = 2;
								titlePopup.setShowType(showType);
								currentPageJ = 0;
								isRefresh = true;
								forumDetailList.setPullLoadEnable(true);
								getData();
								addNewRed("精品", 1, false);
								if(!isUpdateA &&! isUpdateS &&! isUpdateJ){
									iv_forum_detail_update.setVisibility(View.GONE);
								}
								currentCountJ = newCountJ;
								break;
							case 2:
								isUpdateS = false;
								showType = 3;
								titlePopup.setShowType(showType);
								currentPageS = 0;
								isRefresh = true;
								forumDetailList.setPullLoadEnable(true);
								getData();
								addNewRed("社长发布", 2, false);
								if(!isUpdateA &&! isUpdateS &&! isUpdateJ){
									iv_forum_detail_update.setVisibility(View.GONE);
								}
								currentCountS = newCountS;
								break;
							default:
								break;
						}
					}
				});
	}
	/**
	 * 初始化view的内容。主要是标题的弹出菜单
	 */
	private void initView() {
		// Both the forum name and the arrow open the same popup, anchored under the name.
		ForumName.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				titlePopup.show(v,false);
			}
		});
		iv_forum_detail_show.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				titlePopup.show(ForumName,false);
			}
		});
		// Created after the listeners are set. They read the titlePopup field only when clicked,
		// so the order does not matter.
		titlePopup = new TitlePopup(this, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT,LayoutInflater.from(this).inflate(R.layout.forum_home_popup, null));
		titlePopup.setShowType(showType);
	}
	private View oldView = null;
	@SuppressLint("HandlerLeak")
	private void init() {
		rl_forum_detail_all_dynamic = (RelativeLayout) findViewById(R.id.rl_forum_detail_all_dynamic);
		rl_forum_detail_j_dynamic = (RelativeLayout) findViewById(R.id.rl_forum_detail_j_dynamic);
		rl_forum_detail_s_dynamic = (RelativeLayout) findViewById(R.id.rl_forum_detail_s_dynamic);
		
		tv_forum_detail_all_dynamic = (TextView) findViewById(R.id.tv_forum_detail_all_dynamic);
		tv_forum_detail_j_dynamic = (TextView) findViewById(R.id.tv_forum_detail_j_dynamic);
		tv_forum_detail_s_dynamic = (TextView) findViewById(R.id.tv_forum_detail_s_dynamic);
		
		iv_forum_detail_all_dynamic = (ImageView) findViewById(R.id.iv_forum_detail_all_dynamic);
		iv_forum_detail_j_dynamic = (ImageView) findViewById(R.id.iv_forum_detail_j_dynamic);
		iv_forum_detail_s_dynamic = (ImageView) findViewById(R.id.iv_forum_detail_s_dynamic);
		
		// Paint references are kept so the tab handlers can toggle fake bold without looking the
		// views up again.
		tp_forum_detail_all_dynamic = tv_forum_detail_all_dynamic.getPaint();
		tp_forum_detail_j_dynamic = tv_forum_detail_j_dynamic.getPaint();
		tp_forum_detail_s_dynamic = tv_forum_detail_s_dynamic.getPaint();
		



		inflater = LayoutInflater.from(this);
		// Footer view added to the list when the current tab reaches its last page.
		this.footView = this.inflater.inflate(R.layout.post_detail_foot_view,null);

		intent = getIntent();
		// A true "success" extra shows a publish-succeeded toast and closes the post-editing
		// activities through MyApplication.
		if (intent.getBooleanExtra("success", false)) {// 用于判断刚从发帖页面成功返回
			MyToast.makeText(ForumDetailActivity.this, "发布成功!", Toast.LENGTH_LONG, 0).show();
			MyApplication.getInstance().exitThreadActivity();
		}
		comFrom = intent.getStringExtra("comfrom");
		forum_id = intent.getIntExtra("fid", -1);
		String name = intent.getStringExtra("name");
		isFromUserHome = intent.getBooleanExtra("myCenter", false);
		list = new ArrayList<Map<String, Object>>();
		ForumName = (TextView) findViewById(R.id.tv_forum_detail_name);
		ForumName.setText(name);
		forumDetailList = (XListView) findViewById(R.id.xlv_forum_detail_list);
		iv_forum_detail_thread = (ImageView) findViewById(R.id.iv_forum_detail_thread);
		
		
		iv_forum_detail_update = (ImageView) findViewById(R.id.iv_forum_detail_update);
		iv_forum_detail_show = (ImageView) findViewById(R.id.iv_forum_detail_show);
		iv_forum_detail_thread.setOnClickListener(onClickListener);
		
		tv_forum_detail_all_dynamic.setOnClickListener(onClickListener);
		tv_forum_detail_j_dynamic.setOnClickListener(onClickListener);
		tv_forum_detail_s_dynamic.setOnClickListener(onClickListener);
		
		// Initial tab state: "all" gets the dark 0xff222222 background and bold text, and the
		// other two get the normal bottom color.
		rl_forum_detail_all_dynamic.setBackgroundColor(0xff222222);
		tv_forum_detail_all_dynamic.getPaint().setFakeBoldText(true);

		rl_forum_detail_s_dynamic.setBackgroundColor(getResources().getColor(R.color.forum_detail_bottom));
		rl_forum_detail_j_dynamic.setBackgroundColor(getResources().getColor(R.color.forum_detail_bottom));
		
		hint = (Button) findViewById(R.id.hint);
		hintJ = (Button) findViewById(R.id.hintJ);
		hintS = (Button) findViewById(R.id.hintS);
		
		handler = new Handler() {
			@SuppressLint("NewApi")
			@Override
			public void handleMessage(Message msg) {
				// Every message first dismisses the loading dialog that getData may have shown.
				stopProgressDialog();
				obtainMessage();
				// what 4 means page 1 of the all tab came back with an empty "data" array. The
				// header is still built and shown as the list's empty view, so the forum's join
				// and editor buttons stay reachable.
				if (msg.what == 4) {
					if(showType==1){
						// Forces the header rebuild on this path.
						isCoverednow = true;
						if (isCoverednow) {
							initHeader();
							isCoverednow = false;
						}
						if (isEditor) {
							try {
								upgrade(upgradeJson);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					if(showType == 1)
						addHeader();
					getForumInfoData();
					forumDetailList.setEmptyView(header);
				}
				// what 3 means the classic or moderator tab returned no posts. After the toast,
				// the highlight returns to the tab stored in lastShowType.
				if (msg.what == 3) {
					if(showType == 2){
						MyToast.makeText(ForumDetailActivity.this, "该社还没有精品", Toast.LENGTH_SHORT, 0).show();
					}else if (showType == 3){
						MyToast.makeText(ForumDetailActivity.this, "社长还没有发布专题", Toast.LENGTH_SHORT, 0).show();
					}
					if(lastShowType == 1 ){
						rl_forum_detail_all_dynamic.setBackgroundColor(0xff222222);
						tp_forum_detail_all_dynamic.setFakeBoldText(true);
						rl_forum_detail_j_dynamic.setBackgroundColor(getResources().getColor(R.color.forum_detail_bottom));
						tp_forum_detail_j_dynamic.setFakeBoldText(false);
						rl_forum_detail_s_dynamic.setBackgroundColor(getResources().getColor(R.color.forum_detail_bottom));
						tp_forum_detail_s_dynamic.setFakeBoldText(false);
					}else if (lastShowType == 2){
						rl_forum_detail_all_dynamic.setBackgroundColor(getResources().getColor(R.color.forum_detail_bottom));
						tp_forum_detail_all_dynamic.setFakeBoldText(false);
						rl_forum_detail_j_dynamic.setBackgroundColor(0xff222222);
						tp_forum_detail_j_dynamic.setFakeBoldText(true);
						rl_forum_detail_s_dynamic.setBackgroundColor(getResources().getColor(R.color.forum_detail_bottom));
						tp_forum_detail_s_dynamic.setFakeBoldText(false);
					}else if (lastShowType == 3){
						rl_forum_detail_all_dynamic.setBackgroundColor(getResources().getColor(R.color.forum_detail_bottom));
						tp_forum_detail_all_dynamic.setFakeBoldText(false);
						rl_forum_detail_j_dynamic.setBackgroundColor(getResources().getColor(R.color.forum_detail_bottom));
						tp_forum_detail_j_dynamic.setFakeBoldText(false);
						rl_forum_detail_s_dynamic.setBackgroundColor(0xff222222);
						tp_forum_detail_s_dynamic.setFakeBoldText(true);
					}
				} else if (msg.what == 2) {
					if(showType==1){
						if (isCoverednow) {
							initHeader();
							isCoverednow = false;
						}
						if (isEditor) {
							try {
								upgrade(upgradeJson);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}}
					// The last page has been reached for the current tab. For example, currentPage
					// 3 with max_page 3 turns off pull-to-load and shows the footer.
					if(showType==1 && currentPage == maxCurrentPage ||showType==2 && currentPageJ == maxCurrentPageJ||showType==3 && currentPageS == maxCurrentPageS){
						forumDetailList.setPullLoadEnable(false);
						forumDetailList.addFooterView(footView);
					}
					forumDetailList.stopRefresh();
					if(showType == 1)
						addHeader();
					stopProgressDialog();
					forumDetailList.setAdapter(adapter);
					ForumName.setText(forum_name);

					// mresult holds the error from the request. On error only the toast is shown
					// and the list keeps its items.
					if (!mresult.isRight()) {
						MyToast.makeText(ForumDetailActivity.this,mresult.getErrstr(), Toast.LENGTH_SHORT, 0).show();
					} else {
						// The list is replaced, not appended to, so what 2 always shows just the
						// newly loaded first page.
						list.clear();
						List<Map<String, Object>> temp = (List<Map<String, Object>>) msg.obj;
						// Clearing isRefresh here means the next getData call shows cached data
						// first again.
						if(isRefresh){
							if (showType == 1) {
								hint.setVisibility(View.GONE);
							} else if(showType == 2){
								hintJ.setVisibility(View.GONE);
							} else if(showType == 3){
								hintS.setVisibility(View.GONE);
							}
							isRefresh = false;
						}
						// The ad entry goes at the end of the page, and only on the all tab.
						if(advertisementMap != null && advertisementMap.size()!=0){
							if(showType != 2 && showType !=3){
								temp.add(advertisementMap);
							} 
						}
						adapter.setMod(modName, modAvatarUrl);
						adapter.setBoolean(isSubscribes, isEditor, isForumManage,isLogin);
						if (temp != null) {
							list.addAll(temp);
							adapter.setList(list);
						}
	
						adapter.notifyDataSetChanged();
						// Restores the saved scroll offsets after the refill.
						if (scrolledX != 0 || scrolledY != 0) {
							forumDetailList.scrollTo(scrolledX, scrolledY);
						}
						getForumInfoData();
						// Opens the guide once, and only for users who are neither editor nor
						// manager. GuideForum1Activity is used when a top topic banner exists,
						// otherwise GuideForum2Activity. The flag is stored as false in either
						// case.
						if (isFirstSP.getBoolean("is_first_ForumDetailActivity",true)) {
							if(!isEditor && !isForumManage){
								if (isCovered) {
									Intent intent = new Intent(ForumDetailActivity.this,GuideForum1Activity.class);
									startActivity(intent);
								}else{
									Intent intent = new Intent(ForumDetailActivity.this,GuideForum2Activity.class);
									startActivity(intent);
								}
							}
							isFirstSP.edit().putBoolean("is_first_ForumDetailActivity", false).commit();
						}
						// Scans running services by class name and starts FxService only when it
						// is not already running.
						ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
						List<ActivityManager.RunningServiceInfo> services = am
								.getRunningServices(Integer.MAX_VALUE);
						// 后台服务未运行时才启动
						boolean fxServiceRunning = false;
						for (ActivityManager.RunningServiceInfo info : services) {
							if ("com.garlelia.android.service.FxService".equals(info.service.getClassName())) {
								fxServiceRunning = true;
								break;
							}
						}
						if (!fxServiceRunning) {
							Intent intent = new Intent(ForumDetailActivity.this,FxService.class);
							startService(intent);
						}
					}
				} else if (msg.what == 1) {
					if (msg.arg1 == 1) {
						if (msg.obj != null) {
							JSONObject json = (JSONObject) msg.obj;
							try {
								// The role flags and star text exist only for logged-in requests,
								// so they are updated only when isLogin is true.
								if (isLogin) {
									isForumManage = (json.getInt("is_forum_manage") == 1);
									isEditor = (json.getInt("is_editor") == 1);
									ustar = json.getString("ustars").toString();
									adapter.setUstar(ustar);
									isSubscribes = (json.getInt("is_subscribes") == 1);
								}
								// showBtn touches the header's buttons, so the header must exist
								// before it runs.
								if(header == null){
									initHeader();
								}
								showBtn();
								JSONObject data = json.getJSONObject("data");
								ForumName.setText(data.getString("name"));
								modName = data.getString("modname");
								modAvatarUrl = data.getString("icon");
								header_icon = data.getString("icon");
								// headerIcon stays null until initHeader has run.
								if(headerIcon != null){
									ImageCacheUtil.setImageView(data.getString("icon"),headerIcon, ForumDetailActivity.this);
								}
								if (adapter != null) {
									adapter.setBoolean(isSubscribes, isEditor,isForumManage, isLogin);
									adapter.notifyDataSetChanged();
								}
							} catch (JSONException e) {
								mresult.printError("APIException:"+ e.getMessage());
							}
						}
					}  else if (msg.arg1 == 3) {
						if (msg.obj != null) {
							JSONObject json = (JSONObject) msg.obj;
							try {
								int errno = json.getInt("errno");
								if (errno == 0) {
									if (haveStoic) {
										subscribeBtn1.setVisibility(View.GONE);//加入
										ll_subscribeBtn1.setVisibility(View.GONE);
										subscribeBtn1_1.setVisibility(View.VISIBLE);//已加入
										subscribeBtn1_1.setText("已加入");
										subscribeBtn1_1.setBackgroundResource(R.drawable.rectangle_join_forum_gray_bg);
										subscribeBtn1_1.setOnClickListener(cannelSubscribeListener);
									} else {
										subscribeBtn.setVisibility(View.GONE);
										ll_subscribeBtn.setVisibility(View.GONE);
										subscribeBtn_1.setVisibility(View.VISIBLE);
										subscribeBtn_1.setBackgroundResource(R.drawable.rectangle_join_forum_gray_bg);
										subscribeBtn_1.setText("已加入");
										subscribeBtn_1.setOnClickListener(cannelSubscribeListener);
									}
									adapter.notifyDataSetChanged();
									AppUtils.logInfo(TAG,"存储isUpdate");
									// Marks the home-page data as changed in the preferences after
									// a successful join.
									sp.edit().putBoolean("isMyHomeDataUpdated", true).commit();
								} else {
									Toast.makeText(ForumDetailActivity.this,json.getString("errstr"),Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								mresult.printError("APIException:"+ e.getMessage());
							}
						} else {
							Toast.makeText(ForumDetailActivity.this, "加入失败",Toast.LENGTH_SHORT).show();
						}
					} else if(msg.arg1==8){
						forumDetailList.stopLoadMore();
						forumDetailList.stopRefresh();
						if(showType==1&&currentPage == maxCurrentPage ||showType==2&&currentPageJ == maxCurrentPageJ||showType==3&&currentPageS == maxCurrentPageS){
							forumDetailList.setPullLoadEnable(false);
						}
						if (msg.obj != null) {
							JSONObject json = (JSONObject) msg.obj;
							try {
								mresult.setErrno(json.getInt("errno"));
								if (mresult.isRight()) {
									if (showType==1 ) {
										maxid = json.getInt("maxid");
									} else if(showType==2){
										maxidJ = json.getInt("maxid");
									} else if(showType==3){
										maxidS = json.getInt("maxid");
									}
									
									JSONArray data = json.getJSONArray("data");
									if (data != null && data.length() > 0) {
										List<Map<String, Object>> temp = DataDealUtil.JSONArrayToList(
												ForumDetailActivity.this, data);
										// Here the ad entry is appended whatever the current tab,
										// using the map that onLoadMore left.
										if(advertisementMap != null && advertisementMap.size()!=0){
											temp.add(advertisementMap);
										} 
										list.addAll(temp);
										adapter.setList(list);
										adapter.notifyDataSetChanged();
									}
								}
							} catch (JSONException e) {
								mresult.printError("JSONException:"+ e.getMessage());
							}
						}
					} else if(msg.arg1==9){
						forumDetailList.stopLoadMore();
						forumDetailList.stopRefresh();
						if (msg.obj != null) {
							JSONObject json = (JSONObject) msg.obj;
							try {
								mresult.setErrno(json.getInt("errno"));
								if (mresult.isRight()) {
									if (showType==1) {
										maxid = json.getInt("maxid");
										hint.setVisibility(View.GONE);
									} else if(showType==2){
										maxidJ = json.getInt("maxid");
										hintJ.setVisibility(View.GONE);
									} else if(showType==3){
										maxidS = json.getInt("maxid");
										hintS.setVisibility(View.GONE);
									}
									showBtn();
									JSONObject header_info = json.getJSONObject("top_stopic");
									// When the top topic's title changed, the header fields are
									// parsed again through sendAndDealData and applied by
									// addHeader.
									if(last_header_title!=null&&!header_info.getString("title").equals(last_header_title)){
										is_have_header = true;
										sendAndDealData(json, msg);
										addHeader();
									}
									JSONArray data = json.getJSONArray("data");
									if (data != null && data.length() > 0) {
										List<Map<String, Object>> temp = DataDealUtil.JSONArrayToList(ForumDetailActivity.this, data);
										list.addAll(0,temp);
									}
									adapter.setList(list);
									adapter.notifyDataSetChanged();
									forumDetailList.setSelection(0);
								}
							} catch (JSONException e) {
								mresult.printError("JSONException:"+ e.getMessage());
							}
						}
					} else if (msg.arg1 == 100) {
						AppUtils.systemOut("10秒钟消息得到了");
						if (msg.obj != null) {
							Map<String, Object> map = (Map<String, Object>) msg.obj;
							if(showType == 1){
								if (map.get("jsonAll").toString().equals("0")) {
									// Example: currentCount 40 and newCount 43 give Dvalue 3, so
									// the hint reads "3条动态更新" and tapping it runs onRefresh. The
									// baseline then moves to 43, so these posts are not counted
									// again.
									if (Dvalue > 0 && currentCount != -1 && Dvalue!=0) {
									
										hint.setVisibility(View.VISIBLE);
										hint.setText(Dvalue + "条动态更新");
										hint.setOnClickListener(new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
												onRefresh();
												
											}
											});
										currentCount = newCount;
									} 
									// The other tabs get a red dot and their isUpdate flag. Their
									// checks are guarded by the current tab's baseline, not by
									// their own.
									if (DvalueJ > 0 && currentCount != -1) {
										iv_forum_detail_j_dynamic.setVisibility(View.VISIBLE);
										isUpdateJ = true;
									}
									if (DvalueS > 0 && currentCount != -1) {
										iv_forum_detail_s_dynamic.setVisibility(View.VISIBLE);
										isUpdateS = true;
									}
								}
							}else if (showType == 2){
								if (map.get("jsonClassic").toString().equals("0")) {
									if (DvalueJ > 0 && currentCountJ != -1&&DvalueJ!=0) {
										hintJ.setVisibility(View.VISIBLE);
										hintJ.setText(DvalueJ + "条动态更新");
										hintJ.setOnClickListener(new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
												onRefresh();
												
											}
											});
										currentCountJ = newCountJ;
									} 
									if (Dvalue > 0 && currentCountJ != -1) {
										iv_forum_detail_all_dynamic.setVisibility(View.VISIBLE);
										isUpdateA = true;
									}
									if (DvalueS > 0 && currentCountJ != -1) {
										iv_forum_detail_s_dynamic.setVisibility(View.VISIBLE);
										isUpdateS = true;
									}
								}
							}else if (showType == 3){
								if (map.get("jsonMod").toString().equals("0")) {
									if (DvalueS > 0 && currentCountS != -1&&DvalueS!=0) {
										hintS.setVisibility(View.VISIBLE);
										hintS.setText(DvalueS + "条动态更新");
										hintS.setOnClickListener(new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
												onRefresh();
												
											}
											});
										currentCountS = newCountS;
									}
									if (Dvalue > 0 && currentCountS != -1) {
										iv_forum_detail_all_dynamic.setVisibility(View.VISIBLE);
										isUpdateA = true;
									}
									if (DvalueJ > 0 && currentCountS != -1) {
										iv_forum_detail_j_dynamic.setVisibility(View.VISIBLE);
										isUpdateJ = true;
									}
								}
							}
						}
					}else if (msg.arg1 == 200) {
						try {
							JSONObject json = (JSONObject) msg.obj;
							if(json == null) {
								Toast.makeText(ForumDetailActivity.this, "网络不给力", 0).show();
							} else if(!json.get("errno").toString().equals("0")) {
								Toast.makeText(ForumDetailActivity.this, json.getString("errstr"), 0).show();
							} else {
								if(haveStoic){
									subscribeBtn1_1.setVisibility(View.GONE);
									subscribeBtn1.setVisibility(View.VISIBLE);
									ll_subscribeBtn1.setVisibility(View.VISIBLE);
									subscribeBtn1.setText("加入");
								} else{
									subscribeBtn_1.setVisibility(View.GONE);
									subscribeBtn.setVisibility(View.VISIBLE);
									ll_subscribeBtn.setVisibility(View.VISIBLE);
									subscribeBtn.setText("加入");
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}

		};
		// Created before the first getData, so the what 2 handler has an adapter to fill. The
		// adapter also receives the handler and contentView.
		adapter = new ForumDetailAdapter(this, list, handler, forum_id,
				contentView, account.getUsername(), this,provinceCount);
		forumDetailList.setPullRefreshEnable(true);
		forumDetailList.setPullLoadEnable(true);
		forumDetailList.setXListViewListener(this);
		getData();

		forumDetailList.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Offsets are recorded only when scrolling stops.
				if(scrollState == OnScrollListener.SCROLL_STATE_IDLE){
					scrolledX = forumDetailList.getScrollX();
					scrolledY = forumDetailList.getScrollY();
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		});

		// The first poll runs after 5 s and then every 5 s. After a pause, onResume reschedules
		// with a 1 s delay and a 10 s period.
		timer = new Timer();
		checkTask = new CheckTask();
		timer.schedule(checkTask, 5000, 5000);
	}
	
	// Loads forum info (name, moderator, icon, role flags) off the main thread and hands it to the
	// handler as what 1, arg1 1.
	private void getForumInfoData() {
		if (forum_id == -1) {
			Toast.makeText(this, "参数错误", Toast.LENGTH_SHORT).show();
		} else if (!mresult.checkNetState(this)) {
			AppUtils.logInfo(TAG, "检查网络 网路不给力");
			Toast.makeText(this, "网络不给力", Toast.LENGTH_SHORT).show();
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					JSONObject json;
					try {
						// Logged-in requests use API with the activity context and pass
						// isFromUserHome. Anonymous requests use the no-argument API with both
						// flags false.
						if(isLogin){
						json = new API(ForumDetailActivity.this).getForumInfo(forum_id,true, isFromUserHome);
						}else{
							json = new API().getForumInfo(forum_id,false, false);
						}
						try {
							mresult.setError(json.getInt("errno"),json.getString("errstr"));
							if (!mresult.isRight()) {
								mresult.printError("获取精选社资料  数据错误");
							} else {
								// The result is discarded. The call only makes a response without
								// "data" throw into the catch, so no message is posted for it.
								json.getJSONObject("data");
								Message msg = handler.obtainMessage();
								msg.what = 1;
								msg.obj = json;
								msg.arg1 = 1;
								msg.sendToTarget();
								AppUtils.logInfo(TAG, "发送消息...同时缓存精选社资料数据");
								// The cache is keyed by forum and login state. getData reads it
								// back to restore the role flags before the network answers.
								TextCacheUtil.writeForumInfo(json.toString(),forum_id,isLogin);
							}
						} catch (JSONException e) {
							mresult.printError("APIException:"+ e.getMessage());
						}
					} catch (APIException e1) {
						mresult.printError("APIException:"+ e1.getMessage());
					}
				}
			}).start();
		}
	}

	// Works in two phases. Unless isRefresh is set, the current tab's cached JSON is posted right
	// away as what 2. Then, when the network is available, a worker thread fetches the next page
	// and posts what 2, 3 or 4.
	private void getData() {
		if(!isRefresh){
			is_have_header = false;
			String cache = null;
			if(showType==1){
				cache = TextCacheUtil.readForumDynamic(this, forum_id);
				// The cached forum info restores the role flags and moderator details, so the
				// first cached render shows the right buttons.
				String s = TextCacheUtil.readForumInfo(this, forum_id,isLogin);
				if (s != null) {
					try {
						JSONObject jObject = new JSONObject(s);
						if(isLogin){
							isForumManage = (jObject.getInt("is_forum_manage") == 1);
							isEditor = (jObject.getInt("is_editor") == 1);
							isSubscribes = (jObject.getInt("is_subscribes") == 1);
							JSONObject data = jObject.getJSONObject("data");
							modName = data.getString("modname");
							modAvatarUrl = data.getString("icon");
						}
					} catch (JSONException e) {
						mresult.printError("JSONException:"+ e.getMessage());
					}
				}
			}else if(showType==2){
				cache = TextCacheUtil.readClassDynamic(this, forum_id);
			}else if (showType==3){
				cache = TextCacheUtil.readModuleDynamic(this, forum_id);
			}
			if (cache != null) {
				try {
					AppUtils.logInfo(TAG, "读取到了动态缓存数据...");
					JSONObject jsonObject = new JSONObject(cache);
					Message msg = handler.obtainMessage();
					// The cached max_page is stored in maxCurrentPage whichever tab is active.
					maxCurrentPage = jsonObject.getInt("max_page");
					sendAndDealData(jsonObject, msg);
					forum_name = jsonObject.getString("forum_name");
					upgradeJson = jsonObject;
					msg.what = 2;
					msg.sendToTarget();
					// The message is handled on the main thread after getData returns, so the
					// handler reads the errno set here unless the network thread started below has
					// changed it first.
					mresult.setErrno(0);
				} catch (JSONException e) {
					AppUtils.logInfo(TAG, e.getMessage());
				}
			}
		}
		if (!mresult.checkNetState(this)) {
			AppUtils.logInfo(TAG, "检查网络 网络不给力");
			Toast.makeText(this, "网络不给力", Toast.LENGTH_SHORT).show();
		} else {
			// Avoids stacking a second loading dialog when one is already showing.
			if (customDialog == null || !customDialog.isShowing()) {
				startProgressDialog(this, "数据加载中");
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = handler.obtainMessage();
					try {
						JSONObject json = null;
						if (showType==1) {
							// Pre-increment: after a reset currentPage goes from 0 to 1, so page 1
							// is requested.
							json = new API(ForumDetailActivity.this).GetJxsDetail(forum_id,isFromUserHome, isLogin,++currentPage);
							// An empty page returns early. The finally block still runs and sends
							// the message with what kept at 4 (or 3 in the other tabs).
							if (json.get("data").toString().equals("[]")) {
								upgradeJson = json;
								msg.what = 4;
								return;
							}
							maxid = json.getInt("maxid");
							maxCurrentPage = json.getInt("max_page");
							forum_name = json.getString("forum_name");
							advertisementMap = new HashMap<String, Object>();
							// Ads are fetched only for odd pages (1, 3, 5, ...), and the map stays
							// empty when the ad call's errno is not 0.
							if(currentPage%2 != 0){
								JSONObject advertisement = new API(ForumDetailActivity.this).getAdvertisement(forum_id,0, provinceCount, currentPage,isLogin);
								if(advertisement.getInt("errno")==0){
									advertisementMap = DataDealUtil.JSONObjectToMap(ForumDetailActivity.this, advertisement.getJSONObject("data"));
									advertisementMap.put("type", "advertisement");
								}
							}
							// Logged-in users get fresh role flags on this worker thread before
							// the page is posted, so what 2 passes them to the adapter.
							if(isLogin){
								JSONObject jsonBoolean = new API(ForumDetailActivity.this).getForumInfo(forum_id,true, isFromUserHome);
								isForumManage = (jsonBoolean.getInt("is_forum_manage") == 1);
								isEditor = (jsonBoolean.getInt("is_editor") == 1);
								isSubscribes = (jsonBoolean.getInt("is_subscribes") == 1);
								JSONObject data = jsonBoolean.getJSONObject("data");
								modName = data.getString("modname");
								modAvatarUrl = data.getString("icon");
							
							}
						} else if(showType == 2){
							json = new API(ForumDetailActivity.this).GetJxsClassDetail(forum_id,++currentPageJ);
							if (json.get("data").toString().equals("[]")) {
								msg.what = 3;
								return;
							}
							maxidJ = json.getInt("maxid");
							advertisementMap = new HashMap<String, Object>();
							maxCurrentPageJ = json.getInt("max_page");
						} else if(showType == 3){
							json = new API(ForumDetailActivity.this).GetJxsModnameDetail(forum_id,++currentPageS);
							if (json.get("data").toString().equals("[]")) {
								msg.what = 3;
								return;
							}
							maxidS = json.getInt("maxid");
							advertisementMap = new HashMap<String, Object>();
							maxCurrentPageS = json.getInt("max_page");
						}
						// Only an error-free response is parsed into msg.obj and written to that
						// tab's cache.
						mresult.setError(json.getInt("errno"), json.getString("errstr"));
						if (mresult.isRight()) {
							sendAndDealData(json, msg);
							upgradeJson = json;
							if(showType==1){
								TextCacheUtil.writeForumDynamic(json.toString(),forum_id);
							}else if(showType==2){
								TextCacheUtil.writeForumClassDynamic(json.toString(),forum_id);
							}else if (showType==3){
								TextCacheUtil.writeForumModnameDynamic(json.toString(),forum_id);
							}
						}
					} catch (APIException e) {
						AppUtils.logInfo(TAG, e.getMessage());
						// Errors become errno 1 with a message that the what 2 handler shows as a
						// toast.
						mresult.setError(1, "网络不给力");
					} catch (JSONException e) {
						Log.d(TAG, e.getMessage());
						mresult.setError(1, "数据错误");
					} catch (IOException e) {
						mresult.setError(1, "网络不给力");
					} finally {
						// Any outcome other than an empty page is sent as what 2, including
						// failures, which the handler detects through mresult.
						if (msg.what != 3 && msg.what != 4) {
							msg.what = 2;
						} 
						msg.sendToTarget();
					}
				}
			}).start();
		}

	}

	// Parses "top_stopic" into the header fields, fetches the baseline feed counts, stores the
	// tab's maxid, and puts the parsed "data" list into msg.obj for the handler.
	private void sendAndDealData(JSONObject json, Message msg)
			throws JSONException {
		JSONArray array;
		if(!json.isNull("top_stopic")){
			JSONObject header_info = json.getJSONObject("top_stopic");
			if (header_info != null) {
				isHeadered = true;
				header_banner = header_info.getString("banner");
				// Cuts any query string at the last '?', so "x.jpg?v=1" becomes "x.jpg".
				if(header_banner.contains("?"))
					header_banner = header_banner.substring(0, header_banner.lastIndexOf("?"));
				if(header_banner!=null&&!header_banner.equals("")){
					// isCovered is set only for a non-empty banner that also has a title and a
					// stopicid. Otherwise the plain header layout is used.
					if(!header_info.isNull("title") && !header_info.isNull("stopicid")){
						header_title = header_info.getString("title");
						last_header_title = header_title;	
						header_sid = header_info.getString("stopicid");
						topicid = header_info.getInt("stopicid");
						isCovered = true;
					}
				}
			}
			// Asks the next what 2 message to rebuild the header from these fields.
			isCoverednow = true;
			// The feed-count baselines that CheckTask subtracts from are fetched here, in the
			// background, on each page parse that has a top topic. They are left unchanged when
			// the call errs.
			new Thread(new Runnable() {// 本方法也在主线程中调用：网络请求放到工作线程
				public void run() {
					try {
						JSONObject jo3 = new API(ForumDetailActivity.this).getFeedcount(forum_id);
						if(jo3.getInt("errno")==0){
							currentCount = jo3.getJSONObject("data").getInt("all_feedcount");
							currentCountJ = jo3.getJSONObject("data").getInt("classic_feedcount");
							currentCountS = jo3.getJSONObject("data").getInt("public_feedcount");
						}
					} catch (APIException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}).start();
			AppUtils.systemOut("当前的Feedcount为"+currentCount);
			if (showType==1) {
				maxid = json.getInt("maxid");
			} else if(showType==2){
				maxidJ = json.getInt("maxid");
			} else if(showType==3){
				maxidS = json.getInt("maxid");
			}
		}
		// Throws JSONException when "data" is missing, and getData's catch then reports "数据错误".
		array = json.getJSONArray("data");
		List<Map<String, Object>> data = DataDealUtil.JSONArrayToList(this,
				array);
		msg.obj = data;
	}

	// 响应返回键。
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of the back key (repeat count 0) stops the polling timer.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (timer != null) {
				AppUtils.logInfo(TAG, "取消定时器...");
				checkTask.cancel();
				timer.cancel();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A cancelled Timer cannot be scheduled again, which is why onResume creates a new Timer
		// and CheckTask.
		if (timer != null) {
			AppUtils.logInfo(TAG, "取消定时器...");
			checkTask.cancel();
			timer.cancel();
		}
	}

	@Override
	protected void getLastPageData() {
		super.getLastPageData();
	}

	@Override
	protected void onResume() {
		resumeExeCount++;
		super.onResume();
		// Skips the first resume, since init has already started the timer.
		if (resumeExeCount > 1) {
			AppUtils.logInfo(TAG, "启动定时器...");
			timer = new Timer();
			checkTask = new CheckTask();
			timer.schedule(checkTask, 1000, 10000);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// On later starts, login state is re-read from whether a garlelia_auth value exists, and
		// forum info is reloaded so role changes made elsewhere are picked up.
		if (!isFirstOpen) {
			isLogin = (sp.getString("garlelia_auth", null)!=null)?true:false;
			getForumInfoData();
		}
		if (adapter != null) {
			adapter.setBoolean(isSubscribes, isEditor, isForumManage, isLogin);
			adapter.setMod(modName, modAvatarUrl);
			adapter.notifyDataSetChanged();
		}
		// A post published from another screen sets thread_success. Here it triggers a toast,
		// clears the flag and refreshes the list.
		if (sp.getBoolean("thread_success", false)) {
			MyToast.makeText(ForumDetailActivity.this, "发布成功!", Toast.LENGTH_LONG, 0).show();
			sp.edit().putBoolean("thread_success", false).commit();
			onRefresh();
		}
		isFirstOpen = false;

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private String comFrom;

	// Handles the post button, the three bottom tabs and the header's join and editor buttons.
	// Each tab switch saves the old tab, re-highlights, hides all hints, resets all three page
	// counters and reloads.
	OnClickListener onClickListener = new OnClickListener() {
		@SuppressLint("ResourceAsColor")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_forum_detail_thread:// 发帖
				// Posting requires login. Otherwise LoginActivity opens, told through "from" which
				// activity sent it.
				if (isLogin) {
					Intent intent = new Intent(ForumDetailActivity.this,ThreadActivity.class);
					intent.putExtra("fid", Integer.toString(forum_id));
					startActivity(intent);
					overridePendingTransition(R.layout.push_left_in,R.layout.push_left_out);
				} else {
					Intent intent = new Intent(ForumDetailActivity.this,LoginActivity.class);
					intent.putExtra("from", "com.garlelia.android.activitys.ForumDetailActivity");
					startActivity(intent);
					overridePendingTransition(R.layout.push_left_in,R.layout.push_left_out);
				}
				break;
			case R.id.tv_forum_detail_all_dynamic:// 切换到全部动态
				lastShowType = showType;
				rl_forum_detail_all_dynamic.setBackgroundColor(0xff222222);
				tp_forum_detail_all_dynamic.setFakeBoldText(true);
				rl_forum_detail_j_dynamic.setBackgroundColor(getResources().getColor(R.color.forum_detail_bottom));
				tp_forum_detail_j_dynamic.setFakeBoldText(false);
				rl_forum_detail_s_dynamic.setBackgroundColor(getResources().getColor(R.color.forum_detail_bottom));
				tp_forum_detail_s_dynamic.setFakeBoldText(false);
				isUpdateA = false;
				hint.setVisibility(View.GONE);
				hintJ.setVisibility(View.GONE);
				hintS.setVisibility(View.GONE);
				showType = 1;
				forumDetailList.setPullLoadEnable(true);
				currentPage = 0;
				currentPageS = 0;
				currentPageJ = 0;
				getData();
				iv_forum_detail_all_dynamic.setVisibility(View.GONE);
				// Clears this tab's red dot and moves its baseline to the last polled count.
				currentCount = newCount;
				break;
			case R.id.tv_forum_detail_j_dynamic:// 精品帖子
				lastShowType = showType;
				rl_forum_detail_all_dynamic.setBackgroundColor(getResources().getColor(R.color.forum_detail_bottom));
				tp_forum_detail_all_dynamic.setFakeBoldText(false);
				rl_forum_detail_j_dynamic.setBackgroundColor(0xff222222);
				tp_forum_detail_j_dynamic.setFakeBoldText(true);
				rl_forum_detail_s_dynamic.setBackgroundColor(getResources().getColor(R.color.forum_detail_bottom));
				tp_forum_detail_s_dynamic.setFakeBoldText(false);
				isUpdateJ = false;
				hint.setVisibility(View.GONE);
				hintJ.setVisibility(View.GONE);
				hintS.setVisibility(View.GONE);
				showType = 2;
				forumDetailList.setPullLoadEnable(true);
				currentPage = 0;
				currentPageJ = 0;
				currentPageS = 0;
				getData();
				iv_forum_detail_j_dynamic.setVisibility(View.GONE);
				currentCountJ = newCountJ;
				break;
			case R.id.tv_forum_detail_s_dynamic:// 社长发布
				lastShowType = showType;
				rl_forum_detail_all_dynamic.setBackgroundColor(getResources().getColor(R.color.forum_detail_bottom));
				tp_forum_detail_all_dynamic.setFakeBoldText(false);
				rl_forum_detail_j_dynamic.setBackgroundColor(getResources().getColor(R.color.forum_detail_bottom));
				tp_forum_detail_j_dynamic.setFakeBoldText(false);
				rl_forum_detail_s_dynamic.setBackgroundColor(0xff222222);
				tp_forum_detail_s_dynamic.setFakeBoldText(true);
				isUpdateS = false;
				hint.setVisibility(View.GONE);
				hintJ.setVisibility(View.GONE);
				hintS.setVisibility(View.GONE);
				showType = 3;
				forumDetailList.setPullLoadEnable(true);
				currentPage = 0;
				currentPageS = 0;
				currentPageJ = 0;
				getData();
				iv_forum_detail_s_dynamic.setVisibility(View.GONE);
				currentCountS = newCountS;
				break;
			case R.id.ll_detail_header_subscribe1:
			case R.id.bt_detail_header_subscribe1:
				SubscribeClick();
				break;
			case R.id.bt_detail_header_toBeEditor1:
				ToBeEditor();
				break;
			case R.id.ll_detail_header_subscribe:
			case R.id.bt_detail_header_subscribe:
				SubscribeClick();
				break;
			case R.id.bt_detail_header_toBeEditor:
				ToBeEditor();
				break;
			default:
				break;
			}
		}

		// A logged-out user is sent to login with the forum id. Otherwise ToBeEditorActivity opens
		// for a result with the moderator's name, avatar and forum id, and onActivityResult
		// handles what comes back.
		private void ToBeEditor() {
			if(!isLogin){
				Intent intent = new Intent(ForumDetailActivity.this,LoginActivity.class);
				intent.putExtra("from", "com.garlelia.android.activitys.ForumDetailActivity");
				Bundle bundle = new Bundle();
				bundle.putInt("fid", forum_id);
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.layout.push_left_in,R.layout.push_left_out);
			}else{
				Intent intent = new Intent(ForumDetailActivity.this,ToBeEditorActivity.class);
				intent.putExtra("modName", modName);
				intent.putExtra("modAvatar", modAvatarUrl);
				intent.putExtra("fid",forum_id);
				startActivityForResult(intent, BE_EDITOR_CODE);
			}
		}

		// For logged-in users, sends the subscribe request on a thread and shows a join dialog at
		// once. A logged-out user is sent to login instead.
		private void SubscribeClick() {
			if(isLogin){
				if (!mresult.checkNetState(ForumDetailActivity.this)) {
					MyToast.makeText(ForumDetailActivity.this, "网络不给力", Toast.LENGTH_SHORT, 0).show();
				} else {
					new Thread(new Runnable() {
						// The message is obtained when the Runnable is built, and finally always
						// sends it as what 1, arg1 3, with obj null unless errno was right.
						Message msg = Message.obtain(handler);
						public void run() {
							try {
								JSONObject json = new API(ForumDetailActivity.this).subscribe(forum_id);
								mresult.setErrno(json.getInt("errno"));
								if (mresult.isRight()) {
									msg.obj = json;
								}
							} catch (APIException e) {
								mresult.printError("APIException:" + e.getMessage());
							} catch (JSONException e) {
								mresult.printError("APIException:" + e.getMessage());
							} finally {
								msg.what = 1;
								msg.arg1 = 3;
								msg.sendToTarget();
							}
						}
					}).start();
					// The "加入成功!" dialog appears without waiting for the handler's result. A
					// one-shot Timer dismisses it after 2000 ms and then cancels itself.
					final Dialog joinDialog = new Dialog(ForumDetailActivity.this,R.style.ForumDetailDialog);
					joinDialog.setContentView(R.layout.forum_detail_custom_dialog_black);
					TextView tv1 = (TextView) joinDialog.findViewById(R.id.id_forum_detail_content_black);
					tv1.setText("加入成功!");
					joinDialog.show();
					final Timer t1 = new Timer();
					t1.schedule(new TimerTask(){
						public void run() {
							joinDialog.dismiss();
							t1.cancel();
						}
					},2000);
				}
			}else{
				Intent intent2 = new Intent(ForumDetailActivity.this,LoginActivity.class);
				intent2.putExtra("from", "com.garlelia.android.activitys.ForumDetailActivity");
				Bundle bundle2 = new Bundle();
				bundle2.putInt("fid", forum_id);
				intent2.putExtras(bundle2);
				startActivity(intent2);
				overridePendingTransition(R.layout.push_left_in,R.layout.push_left_out);
			}
		}
	};

	// Fills the header views created by initHeader (title, banner, icon), so initHeader must have
	// run first. Both the title and the banner open StopicListActivity for forum_id and topicid.
	private void addHeader() {
		if (isHeadered) {
				if (isCovered) {
					headerTitle.setText(header_title);
					MyApplication.getInstance();
					MyApplication.IMAGE_CACHE.get(header_banner,headerBanner);
					headerTitle.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ForumDetailActivity.this,StopicListActivity.class);
							intent.putExtra("fid", forum_id);
							intent.putExtra("topicid", topicid);
							startActivity(intent);
							overridePendingTransition(R.layout.push_left_in,R.layout.push_left_out);
						}
					});
					headerBanner.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ForumDetailActivity.this,StopicListActivity.class);
							intent.putExtra("fid", forum_id);
							intent.putExtra("topicid", topicid);
							startActivity(intent);
							overridePendingTransition(R.layout.push_left_in,R.layout.push_left_out);
						}
					});
				}
				if (header_icon != null && !header_icon.equals("")) {
					ImageCacheUtil.setImageView(header_icon,headerIcon, ForumDetailActivity.this);
				}
		}
	}
	
	
	// Inflates the banner header layout when isCovered, otherwise the plain one, and binds the
	// matching button set and the haveStoic flag. The icon opens AboutForumActivity.
	private void initHeader() {
		if (isHeadered) {
			if (isCovered) {
				header = LayoutInflater.from(ForumDetailActivity.this).inflate(R.layout.activity_forum_detail_item_header, null);
				headerBanner = (ImageView)header.findViewById(R.id.banner);
				headerTitle = (TextView)header.findViewById(R.id.stopic_name);
				headerSid = (TextView)header.findViewById(R.id.sid);	
				haveStoic = true;
				
				subscribeBtn1 = (Button) header.findViewById(R.id.bt_detail_header_subscribe1);
				ll_subscribeBtn1 = (LinearLayout)header.findViewById(R.id.ll_detail_header_subscribe1);
				subscribeBtn1_1 = (Button) header.findViewById(R.id.bt_detail_header_subscribe1_1);
				subscribeBtn1.setOnClickListener(onClickListener);
				ll_subscribeBtn1.setOnClickListener(onClickListener);
				
				toBeEditorBtn1 = (Button) header.findViewById(R.id.bt_detail_header_toBeEditor1);
				toBeEditorBtn1_1 = (Button) header.findViewById(R.id.bt_detail_header_toBeEditor1_1);
				toBeEditorBtn1.setOnClickListener(onClickListener);
				
			}else if (!isCovered) {
				header = LayoutInflater.from(ForumDetailActivity.this).inflate(R.layout.activity_forum_detail_item_header2, null);
				haveStoic = false;
				subscribeBtn = (Button) header.findViewById(R.id.bt_detail_header_subscribe);
				ll_subscribeBtn = (LinearLayout)header.findViewById(R.id.ll_detail_header_subscribe);
				subscribeBtn_1 = (Button) header.findViewById(R.id.bt_detail_header_subscribe_1);
				subscribeBtn.setOnClickListener(onClickListener);
				ll_subscribeBtn.setOnClickListener(onClickListener);
				
				toBeEditorBtn = (Button) header.findViewById(R.id.bt_detail_header_toBeEditor);
				toBeEditorBtn_1 = (Button) header.findViewById(R.id.bt_detail_header_toBeEditor_1);
				toBeEditorBtn.setOnClickListener(onClickListener);
			}
			headerIcon = (ImageView) header.findViewById(R.id.header_icon);
			headerIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ForumDetailActivity.this,AboutForumActivity.class);
					intent.putExtra("fid", Integer.toString(forum_id));
					startActivity(intent);
					overridePendingTransition(R.layout.push_left_in, R.layout.push_left_out);
				}
			});
		}
		// The list receives a header view only once. An exception from addHeaderView is logged and
		// the flag is still set.
		if (!isEverHeadered) {
			try {
				forumDetailList.addHeaderView(header);
			} catch (Exception e) {
				e.printStackTrace();
				//已经添加过头部了
			}
			isEverHeadered = true;
		}
	}
	
	// Reads "user_upgrade_info" into the four fields and sets the editor-star button of the active
	// header layout to open a bottom, screen-wide progress dialog. It throws when the key is
	// missing, and the handler catches that.
	public void upgrade(JSONObject json) throws JSONException {
		final JSONObject updradeJson = json.getJSONObject("user_upgrade_info");
		numerator = updradeJson.getInt("numerator");
		denominator = updradeJson.getInt("denominator");
		digestnum = updradeJson.getInt("digestnum");
		digestrate = updradeJson.getDouble("digestrate");
		if (haveStoic) {
			toBeEditorBtn1_1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					final Dialog dialog;
					dialog = new Dialog(ForumDetailActivity.this,R.style.ForumDetailLevelDialog);
					dialog.setContentView(R.layout.forum_detail_upgrade_dialog);
					// 0级 1 ～ 10 2 ～ 20 3 ～ 30 4 ～40 5 ～ 50 6 ～ 60 7 ～ 7080~90 9 90~100小于100 10 是100
					
					iv_forum_upgrade_num = (ImageView) dialog.findViewById(R.id.iv_forum_upgrade_num);
					iv_forum_upgrade_rate = (ImageView) dialog.findViewById(R.id.iv_forum_upgrade_rate);
					tv_forum_upgrade_numerator = (TextView)dialog.findViewById(R.id.tv_forum_upgrade_numerator);
					tv_forum_upgrade_digestnum = (TextView)dialog.findViewById(R.id.tv_forum_upgrade_digestnum);
					tv_forum_upgrade_rate = (TextView)dialog.findViewById(R.id.tv_forum_upgrade_rate);
					tv_forum_upgrade_digestrate = (TextView)dialog.findViewById(R.id.tv_forum_upgrade_digestrate);

					tv_forum_upgrade_numerator.setText(String.valueOf(denominator));
					tv_forum_upgrade_digestnum.setText(" / " + digestnum);
					

					// Example: numerator 3 and denominator 8 show 300/8 = 37%, using integer
					// division. A zero denominator shows 0%.
					if (denominator == 0) {
						tv_forum_upgrade_rate.setText(0+"%");
					} else {
						tv_forum_upgrade_rate.setText((numerator * 100) / denominator + "%");
	
					}
					// Example: digestrate 0.25 is shown as 25%.
					tv_forum_upgrade_digestrate.setText(" / "+(int)(digestrate*100)+"%");

					Window dialogWindow = dialog.getWindow();
					WindowManager windowManager = getWindowManager();
					Display display = windowManager.getDefaultDisplay();
					LayoutParams lp = dialogWindow.getAttributes();
					// 设置宽度
					dialogWindow.setGravity(Gravity.BOTTOM);
					lp.width = display.getWidth();
					// 设置显示位置
		
					dialog.getWindow().setAttributes(lp);

					// num = denominator*100/digestnum with integer division, so 7 and 20 give 35,
					// which falls in the 30–40 branch and picks forum_upgrade_rate4. rate =
					// (numerator*100/denominator)*100/(digestrate*100), so 3/8 with rate 0.25
					// gives 37*100/25 = 148, which picks forum_upgrade_rate10.
					double num = 0;
					double rate = 0;
					if (digestnum != 0) {
						num = (denominator * 100) / digestnum;
					}
					if (denominator != 0) {
						rate = (numerator * 100 / denominator) * 100 / (digestrate*100);
					}

					// The ranges share their edges and the first true branch wins, so 10 picks
					// forum_upgrade_rate1 and 20 picks forum_upgrade_rate2.
					if (num == 0) {
						iv_forum_upgrade_num.setBackgroundResource(R.drawable.forum_upgrade_rate0);
					} else if (num > 0 && num <= 10) {
						iv_forum_upgrade_num.setBackgroundResource(R.drawable.forum_upgrade_rate1);
					} else if (num >= 10 && num <= 20) {
						iv_forum_upgrade_num.setBackgroundResource(R.drawable.forum_upgrade_rate2);
					} else if (num >= 20 && num <= 30) {
						iv_forum_upgrade_num.setBackgroundResource(R.drawable.forum_upgrade_rate3);
					} else if (num >= 30 && num <= 40) {
						iv_forum_upgrade_num.setBackgroundResource(R.drawable.forum_upgrade_rate4);
					} else if (num >= 40 && num <= 50) {
						iv_forum_upgrade_num.setBackgroundResource(R.drawable.forum_upgrade_rate5);
					} else if (num >= 50 && num <= 60) {
						iv_forum_upgrade_num.setBackgroundResource(R.drawable.forum_upgrade_rate6);
					} else if (num >= 60 && num <= 70) {
						iv_forum_upgrade_num.setBackgroundResource(R.drawable.forum_upgrade_rate7);
					} else if (num >= 70 && num <= 80) {
						iv_forum_upgrade_num.setBackgroundResource(R.drawable.forum_upgrade_rate8);
					} else if (num >= 80 && num <= 90) {
						iv_forum_upgrade_num.setBackgroundResource(R.drawable.forum_upgrade_rate8);
					} else if (num >= 90 && num < 100) {
						iv_forum_upgrade_num.setBackgroundResource(R.drawable.forum_upgrade_rate9);
					} else if (num >= 100) {
						iv_forum_upgrade_num.setBackgroundResource(R.drawable.forum_upgrade_rate10);
					}
					
					if (rate == 0) {
						iv_forum_upgrade_rate.setBackgroundResource(R.drawable.forum_upgrade_rate0);
					} else if (rate > 0 && rate <= 10) {
						iv_forum_upgrade_rate.setBackgroundResource(R.drawable.forum_upgrade_rate1);
					} else if (rate >= 10 && rate <= 20) {
						iv_forum_upgrade_rate.setBackgroundResource(R.drawable.forum_upgrade_rate2);
					} else if (rate >= 20 && rate <= 30) {
						iv_forum_upgrade_rate.setBackgroundResource(R.drawable.forum_upgrade_rate3);
					} else if (rate >= 30 && rate <= 40) {
						iv_forum_upgrade_rate.setBackgroundResource(R.drawable.forum_upgrade_rate4);
					} else if (rate >= 40 && rate <= 50) {
						iv_forum_upgrade_rate.setBackgroundResource(R.drawable.forum_upgrade_rate5);
					} else if (rate >= 50 && rate <= 60) {
						iv_forum_upgrade_rate.setBackgroundResource(R.drawable.forum_upgrade_rate6);
					} else if (rate >= 60 && rate <= 70) {
						iv_forum_upgrade_rate.setBackgroundResource(R.drawable.forum_upgrade_rate7);
					} else if (rate >= 70 && rate <= 80) {
						iv_forum_upgrade_rate.setBackgroundResource(R.drawable.forum_upgrade_rate8);
					} else if (rate >= 80 && rate <= 90) {
						iv_forum_upgrade_rate.setBackgroundResource(R.drawable.forum_upgrade_rate8);
					} else if (rate >= 90 && rate < 100) {
						iv_forum_upgrade_rate.setBackgroundResource(R.drawable.forum_upgrade_rate9);
					} else if (rate >= 100) {
						iv_forum_upgrade_rate.setBackgroundResource(R.drawable.forum_upgrade_rate10);
					}
					
					dialog.show();
				}
			});
		} else {
			// Same dialog as the banner-layout branch, attached to the plain layout's star button.
			toBeEditorBtn_1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					final Dialog dialog;
					dialog = new Dialog(ForumDetailActivity.this,R.style.ForumDetailLevelDialog);
					dialog.setContentView(R.layout.forum_detail_upgrade_dialog);
					iv_forum_upgrade_num = (ImageView) dialog.findViewById(R.id.iv_forum_upgrade_num);
					iv_forum_upgrade_rate = (ImageView) dialog.findViewById(R.id.iv_forum_upgrade_rate);
					tv_forum_upgrade_numerator = (TextView)dialog.findViewById(R.id.tv_forum_upgrade_numerator);
					tv_forum_upgrade_digestnum = (TextView)dialog.findViewById(R.id.tv_forum_upgrade_digestnum);
					tv_forum_upgrade_rate = (TextView)dialog.findViewById(R.id.tv_forum_upgrade_rate);
					tv_forum_upgrade_digestrate = (TextView)dialog.findViewById(R.id.tv_forum_upgrade_digestrate);
					tv_forum_upgrade_numerator.setText(String.valueOf(denominator));
					tv_forum_upgrade_digestnum.setText(" / " + digestnum);
					if (denominator == 0) {
						tv_forum_upgrade_rate.setText(0+"%");
					} else {
						tv_forum_upgrade_rate.setText((numerator * 100) / denominator + "%");
					}
					tv_forum_upgrade_digestrate.setText(" / "+(int)(digestrate*100)+"%");
					Window dialogWindow = dialog.getWindow();
					WindowManager windowManager = getWindowManager();
					Display display = windowManager.getDefaultDisplay();
					LayoutParams lp = dialogWindow.getAttributes();
					dialogWindow.setGravity(Gravity.BOTTOM);
					lp.width = display.getWidth();
					dialog.getWindow().setAttributes(lp);
					double num = 0;
					double rate = 0;
					if (digestnum != 0) 
						num = (denominator * 100) / digestnum;
					if (denominator != 0) 
						rate = (numerator * 100 / denominator) * 100 / (digestrate*100);
					
					if (num == 0) {
						iv_forum_upgrade_num.setBackgroundResource(R.drawable.forum_upgrade_rate0);
					} else if (num > 0 && num <= 10) {
						iv_forum_upgrade_num.setBackgroundResource(R.drawable.forum_upgrade_rate1);
					} else if (num >= 10 && num <= 20) {
						iv_forum_upgrade_num.setBackgroundResource(R.drawable.forum_upgrade_rate2);
					} else if (num >= 20 && num <= 30) {
						iv_forum_upgrade_num.setBackgroundResource(R.drawable.forum_upgrade_rate3);
					} else if (num >= 30 && num <= 40) {
						iv_forum_upgrade_num.setBackgroundResource(R.drawable.forum_upgrade_rate4);
					} else if (num >= 40 && num <= 50) {
						iv_forum_upgrade_num.setBackgroundResource(R.drawable.forum_upgrade_rate5);
					} else if (num >= 50 && num <= 60) {
						iv_forum_upgrade_num.setBackgroundResource(R.drawable.forum_upgrade_rate6);
					} else if (num >= 60 && num <= 70) {
						iv_forum_upgrade_num.setBackgroundResource(R.drawable.forum_upgrade_rate7);
					} else if (num >= 70 && num <= 80) {
						iv_forum_upgrade_num.setBackgroundResource(R.drawable.forum_upgrade_rate8);
					} else if (num >= 80 && num <= 90) {
						iv_forum_upgrade_num.setBackgroundResource(R.drawable.forum_upgrade_rate8);
					} else if (num >= 90 && num < 100) {
						iv_forum_upgrade_num.setBackgroundResource(R.drawable.forum_upgrade_rate9);
					} else if (num >= 100) {
						iv_forum_upgrade_num.setBackgroundResource(R.drawable.forum_upgrade_rate10);
					}
					if (rate == 0) {
						iv_forum_upgrade_rate.setBackgroundResource(R.drawable.forum_upgrade_rate0);
					} else if (rate > 0 && rate <= 10) {
						iv_forum_upgrade_rate.setBackgroundResource(R.drawable.forum_upgrade_rate1);
					} else if (rate >= 10 && rate <= 20) {
						iv_forum_upgrade_rate.setBackgroundResource(R.drawable.forum_upgrade_rate2);
					} else if (rate >= 20 && rate <= 30) {
						iv_forum_upgrade_rate.setBackgroundResource(R.drawable.forum_upgrade_rate3);
					} else if (rate >= 30 && rate <= 40) {
						iv_forum_upgrade_rate.setBackgroundResource(R.drawable.forum_upgrade_rate4);
					} else if (rate >= 40 && rate <= 50) {
						iv_forum_upgrade_rate.setBackgroundResource(R.drawable.forum_upgrade_rate5);
					} else if (rate >= 50 && rate <= 60) {
						iv_forum_upgrade_rate.setBackgroundResource(R.drawable.forum_upgrade_rate6);
					} else if (rate >= 60 && rate <= 70) {
						iv_forum_upgrade_rate.setBackgroundResource(R.drawable.forum_upgrade_rate7);
					} else if (rate >= 70 && rate <= 80) {
						iv_forum_upgrade_rate.setBackgroundResource(R.drawable.forum_upgrade_rate8);
					} else if (rate >= 80 && rate <= 90) {
						iv_forum_upgrade_rate.setBackgroundResource(R.drawable.forum_upgrade_rate8);
					} else if (rate >= 90 && rate < 100) {
						iv_forum_upgrade_rate.setBackgroundResource(R.drawable.forum_upgrade_rate9);
					} else if (rate >= 100) {
						iv_forum_upgrade_rate.setBackgroundResource(R.drawable.forum_upgrade_rate10);
					}
					dialog.show();
				}
			});
		}
	}

	@SuppressLint("ResourceAsColor")
	protected void showBtn() {
		if (haveStoic) {
			toBeEditorBtn1.setText("我要当小编");
			subscribeBtn1.setText("加入");
		} else {
			toBeEditorBtn.setText("我要当小编");
			subscribeBtn.setText("加入");
		}
		if (isLogin) {
			if (isForumManage) {// 社长
				AppUtils.logInfo(TAG, "园长");
				if (haveStoic) {
					toBeEditorBtn1.setText("我是社长");
					toBeEditorBtn1.setTextColor(getResources().getColor(R.color.System_text_red));
					toBeEditorBtn1.setEnabled(false);
					subscribeBtn1.setVisibility(View.GONE);
					ll_subscribeBtn1.setVisibility(View.GONE);
				} else {
					toBeEditorBtn.setText("我是社长");
					toBeEditorBtn.setTextColor(getResources().getColor(R.color.System_text_red));
					toBeEditorBtn.setEnabled(false);
					subscribeBtn.setVisibility(View.GONE);
					ll_subscribeBtn.setVisibility(View.GONE);
				}
			} else {
				if (isEditor) {// 编辑
					AppUtils.logInfo(TAG, "编辑");
					if(haveStoic){
						toBeEditorBtn1.setVisibility(View.GONE);
						toBeEditorBtn1_1.setVisibility(View.VISIBLE);
						toBeEditorBtn1_1.setText(ustar);
						toBeEditorBtn1_1.setTextColor(getResources().getColor(R.color.System_text_red));
					}else{
						toBeEditorBtn.setVisibility(View.GONE);
						toBeEditorBtn_1.setVisibility(View.VISIBLE);
						toBeEditorBtn_1.setText(ustar);
						toBeEditorBtn_1.setTextColor(getResources().getColor(R.color.System_text_red));
					}
				}
				if (isSubscribes) {// 订阅者
					AppUtils.logInfo(TAG, "订阅者");
					if (haveStoic) {
						subscribeBtn1.setVisibility(View.GONE);
						ll_subscribeBtn1.setVisibility(View.GONE);
						subscribeBtn1_1.setVisibility(View.VISIBLE);
						subscribeBtn1_1.setText("已加入");
						subscribeBtn1_1.setTextColor(getResources().getColor(R.color.System_content_text_gray));
						subscribeBtn1_1.setOnClickListener(cannelSubscribeListener);
						subscribeBtn1_1.setBackgroundResource(R.drawable.rectangle_join_forum_gray_bg);
					} else {
						subscribeBtn.setVisibility(View.GONE);
						ll_subscribeBtn.setVisibility(View.GONE);
						subscribeBtn_1.setVisibility(View.VISIBLE);
						subscribeBtn_1.setText("已加入");
						subscribeBtn_1.setTextColor(getResources().getColor(R.color.System_content_text_gray));
						subscribeBtn_1.setOnClickListener(cannelSubscribeListener);
						subscribeBtn_1.setBackgroundResource(R.drawable.rectangle_join_forum_gray_bg);
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		// Dismissing open dialogs here keeps them from outliving the destroyed window.
		if(csDialog != null){
			csDialog.dismiss();
			csDialog = null;
		}
		if(dialog != null){
			dialog.dismiss();
			dialog = null;
		}
		if(informDialog != null){
			informDialog.dismiss();
			informDialog = null;
		}
	}
	// When true, getData skips the cached pre-render. The what 2 handler clears it after a
	// successful load.
	private boolean isRefresh = false;
	@Override
	public void onRefresh() {
		// Without network the pull indicator is stopped at once. Otherwise all three tabs restart
		// at page 1 from the network.
		if (!mresult.checkNetState(this)) {
			Toast.makeText(this, "网络不给力", Toast.LENGTH_SHORT).show();
			forumDetailList.stopRefresh();
		} else {
			currentPage = 0;
			currentPageJ = 0;
			currentPageS = 0;
			isRefresh = true;
			getData();
		}

	}

	@Override
	public void onLoadMore() {
		if (!mresult.checkNetState(this)) {
			Toast.makeText(this, "网络不给力", Toast.LENGTH_SHORT).show();
			forumDetailList.stopLoadMore();
		} else {
			new Thread(new Runnable() {

				public void run() {
					Message msg = Message.obtain(handler);
					JSONObject json = null;
					try {
						if (showType==1) {
							json = new API(ForumDetailActivity.this).GetJxsDetail(forum_id,isFromUserHome, isLogin,++currentPage);
							// Only the tab-1 branch resets advertisementMap. Other tabs keep the
							// map the last load left, which getData sets empty for them.
							advertisementMap = new HashMap<String, Object>();
							if(currentPage%2 != 0){
								JSONObject advertisement = new API(ForumDetailActivity.this).getAdvertisement(forum_id,0, provinceCount, currentPage,isLogin);
								if(advertisement.getInt("errno")==0){
									advertisementMap = DataDealUtil.JSONObjectToMap(ForumDetailActivity.this, advertisement.getJSONObject("data"));
									advertisementMap.put("type", "advertisement");
								}
							}
							
						} else if (showType==2){
							json = new API(ForumDetailActivity.this).GetJxsClassDetail(forum_id,++currentPageJ);
						}else if(showType==3){
							json = new API(ForumDetailActivity.this).GetJxsModnameDetail(forum_id,++currentPageS);
						}
						mresult.setErrno(json.getInt("errno"));
						msg.obj = json;
					} catch (APIException e) {
						mresult.printError("APIException:" + e.getMessage());
					} catch (JSONException e) {
						mresult.printError("JSONException:" + e.getMessage());
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						msg.arg1 = 8;
						msg.what = 1;
						msg.sendToTarget();
					}
				}
			}).start();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		/** 使用SSO授权必须添加如下代码 */    
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;    
		if(ssoHandler != null){    
		 ssoHandler.authorizeCallBack(requestCode, resultCode, data);    
		}

		if (requestCode == BE_EDITOR_CODE) {
			// On success the star button replaces "我要当小编", a confirmation dialog closes itself
			// after 2000 ms, the adapter is told the user is now an editor, and the list
			// refreshes.
			if (resultCode == BE_EDITOR_OK) {
				if (haveStoic) {
					toBeEditorBtn1.setVisibility(View.GONE);
					toBeEditorBtn1_1.setVisibility(View.VISIBLE);
				}else{
					toBeEditorBtn.setVisibility(View.GONE);
					toBeEditorBtn_1.setVisibility(View.VISIBLE);
					
				}
				final Dialog dialog = new Dialog(ForumDetailActivity.this,R.style.ForumDetailDialog);
				dialog.setContentView(R.layout.to_be_editor_dialog);
				dialog.show();
				final Timer t1 = new Timer();
				t1.schedule(new TimerTask(){
					public void run() {
						dialog.dismiss();
						t1.cancel();
					}
				},2000);
				toBeEditorSuccess = true;
				adapter.setBoolean(isSubscribes, true, isForumManage, isLogin);
				adapter.notifyDataSetChanged();
				onRefresh();
			} else if (resultCode == BE_EDITOR_FAIL) {
				AppUtils.logInfo("testUIActivity", "成为编辑失败了");
			}
		}
	}
	InformDialog informDialog;
	// Attached to the "已加入" buttons, so tapping them asks whether to leave the forum.
	OnClickListener cannelSubscribeListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			cannelSubscribe();
			
		}
	};
	
	
	// Builds a new confirmation dialog on each call. Confirming sends cannelSubscribe on a thread
	// and posts what 1, arg1 200, with the response even when errno is non-zero, so the handler
	// can show errstr.
	public void cannelSubscribe(){
		csDialog = new CannelSubscribe(ForumDetailActivity.this, R.style.ForumDetailDialog, new CannelSubscribe.CannelSubscribeListener() {
			@Override
			public void onClick(View view) {
				switch(view.getId()){
				case R.id.bt_cannel_subscribe_cannel:
					csDialog.dismiss();
					break;
				case R.id.bt_cannel_subscribe_exit:
					if (!mresult.checkNetState(ForumDetailActivity.this)) {
						Toast.makeText(ForumDetailActivity.this, "网络不给力", Toast.LENGTH_SHORT).show();
					} else {
						new Thread(new Runnable() {
							Message msg = Message.obtain(handler);
							public void run() {
								try {
									JSONObject json = new API(ForumDetailActivity.this).cannelSubscribe(forum_id);
									mresult.setErrno(json.getInt("errno"));
									msg.obj = json;// 失败时由 handler 提示 errstr
								} catch (APIException e) {
									mresult.printError("APIException:" + e.getMessage());
								} catch (JSONException e) {
									mresult.printError("APIException:" + e.getMessage());
								} finally {
									msg.what = 1;
									msg.arg1 = 200;
									msg.sendToTarget();
								}
							}
						}).start();
						csDialog.dismiss();
					}
					break;
				default:
					break;
				}
			}
		});
		csDialog.show();
	}
	
	CannelSubscribe csDialog ;
	
	// Runs on the Timer's thread. It fetches the three tabs' feed counts, stores newCount* and the
	// Dvalue* differences in shared fields, and posts arg1 100 to the handler, which decides what
	// to show.
	private class CheckTask extends TimerTask {
		public void run() {
			// When the network is down, nothing is posted for this tick.
			if (!mresult.checkNetState(ForumDetailActivity.this)) {
				AppUtils.logInfo(TAG,"后台任务检查到网络故障...run方法就此终止");
				netIsGood = false;
			}else{
				netIsGood = true;
			}
			if (netIsGood) {
				Message msg = Message.obtain(handler);
				try {
					JSONObject jsonAll = new API(ForumDetailActivity.this).TimerCheck(forum_id);
					JSONObject jsonClassic = new API(ForumDetailActivity.this).TimerCheckClassic(forum_id);
					JSONObject jsonMod = new API(ForumDetailActivity.this).TimerCheckMod(forum_id);
  
					newCount = jsonAll.getJSONObject("data").getInt("feedcount");
					newCountJ = jsonClassic.getJSONObject("data").getInt("feedcount");
					newCountS = jsonMod.getJSONObject("data").getInt("feedcount");
					
					// 这里不用关注lastshowtype  因为我们本来就提供了三页的刷新
					Dvalue = newCount - currentCount;
					DvalueJ = newCountJ - currentCountJ;
					DvalueS = newCountS - currentCountS;
					
					// Only the three errno values are passed on. The handler compares each with
					// "0" before showing that tab's update.
					dynamicMap = new HashMap<String, Object>();
					dynamicMap.put("jsonAll", jsonAll.get("errno"));
					dynamicMap.put("jsonClassic", jsonClassic.get("errno"));
					dynamicMap.put("jsonMod", jsonMod.get("errno"));
					msg.obj = dynamicMap;
				} catch (APIException e) {
					mresult.printError("APIException:" + e.getMessage());
				} catch (JSONException e) {
					mresult.printError("JSONException:" + e.getMessage());
				} finally {
					// Always posted, even after an exception. In that case msg.obj is null and the
					// handler ignores the message.
					msg.arg1 = 100;
					msg.what = 1;
					msg.sendToTarget();
				}
			}
		}
	}
	
	

}
