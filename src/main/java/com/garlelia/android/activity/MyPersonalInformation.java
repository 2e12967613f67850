/*
 * Shows the user's own profile as a header above an XListView, with a separate empty-state layout
 * that holds a second copy of the same profile fields. onCreate builds the list, the handler and
 * both profile copies from the cached account. It then starts a background LoadRunnable and a
 * UserInfoTask for page 0. The bind methods fill the header or the empty copy from a JSON response
 * with a data.user_info object. onStart rewrites both copies from the account whenever the edit
 * flag in preferences is set. Fans and follow counts live in fansCount and followCount and are
 * copied into whichever view is filled.
 */
package com.garlelia.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlelia.android.R;
import com.garlelia.android.activitys.BaseActivity;
import com.garlelia.android.app.AppManager;
import com.garlelia.android.net.NetworkUtil;
import com.garlelia.android.util.ImageLoader;
import com.garlelia.android.view.MyToast;
import com.garlelia.android.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 个人中心
 */
public class MyPersonalInformation extends BaseActivity implements
		XListView.IXListViewListener {

	Handler handler;
	XListView listView;
	private List listItems;

	private View headerView;
	private ImageView headIcon;
	private ImageView headEdit;
	private TextView headName;
	private TextView headSex;
	private TextView headPosition;
	private TextView headAge;
	private TextView headIndustry;
	private TextView headSummary;
	ImageView headFansNewIcon;
	TextView headFansNum;
	TextView headFollowNum;
	
	TextView headFollow;
	TextView headFans;
	View headFansLine;
	View headFollowLine;

	private LinearLayout headFansLayout;
	private LinearLayout headFollowLayout;
	private LinearLayout nullFansLayout;
	private LinearLayout nullFollowLayout;

	

	private ImageView nullHeadIcon;
	private ImageView nullHeadEdit;
	ImageView nullFansNewIcon;
	private TextView nullName;
	private TextView nullSex;
	private TextView nullPosition;
	private TextView nullAge;
	private TextView nullIndustry;
	private TextView nullSummary;
	TextView nullFansNum;
	TextView nullFollowNum;
	TextView nullFans;
	TextView nullFollow;
	View nullFansLine;
	View nullFollowLine;

	TextView emptyTitle;

	LayoutInflater inflater;
	PersonalInfoAdapter adapter;
	List pendingList;

	LinearLayout emptyView;
	LinearLayout emptyLayout;

	/**
	 * loadData uses this check to choose between the error view and a background load.
	 */
	NetworkUtil networkChecker = new NetworkUtil();
	private ImageView headAvatar;
	private ImageView nullAvatar;
	/**
	 * Paging counters. currentPage is the page passed to UserInfoTask on each load-more and starts
	 * at 0.
	 */
	int loadedPages = 0;
	int totalPages = 0;
	int currentPage = 0;
	List loadedList;
	/**
	 * Counts kept as display strings, "0" until changed. The bind methods and showEmptyState write
	 * them into the header or the empty copy.
	 */
	String fansCount = "0";
	String followCount = "0";
	/**
	 * Read from the "isNewFans" extra in onCreate before either profile copy is built, so both
	 * copies can show the new-fans icon.
	 */
	boolean newFans = false;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_my_personal_information);
		initTitleBar();
		setTitleText("个人信息");
		intent = getIntent();
		newFans = intent.getBooleanExtra("isNewFans", false);
		// initListView must run before initHeadView, because it creates the inflater and the list
		// that the header is inflated with and added to.
		initListView();
		initHandler();

		initEmptyView();// 默认视图
		initHeadView();
		loadData();

		// Runs whatever the network check in loadData decided, so it is requested even when
		// offline.
		new UserInfoTask(this, 0).execute();// 获取个人信息
		currentPage = 0;
	}

	/**
	 * 网络不给力,点击刷新
	 */
	final void showNetworkError() {
		showErrorView("网络不给力",
				"点击刷新", R.drawable.internet_e_wrong);
		new RetryTask(this);
		 
	}

	/**
	 * 加载数据
	 */
	final void loadData() {
		// 检查网络是否可用
		if (!networkChecker.isNetworkAvailable(this)) {
			// When offline, a toast and the error view stand in for the load, and no progress
			// dialog or thread is started.
			MyToast.makeText(this,
					"网络不给力", 0, 0).show();
			showNetworkError();
		} else {
			startProgressDialog(this, "数据加载中");
			// LoadRunnable runs on a new thread, not on the UI thread.
			new Thread(new LoadRunnable(this)).start();
		}
	}

	private void initHandler() {
		handler = new ResponseHandler(this);
	}

	/**
	 * 显示个人信息
	 * 
	 * @param rsp
	 * @throws JSONException 
	 */
	void bindHeadInfo(JSONObject rsp) throws JSONException {
		// Expects {data: {user_info: {...}}}. getJSONObject and getString throw JSONException on
		// any missing key; the exception passes to the caller, and fields already set stay set.
		JSONObject rspData = rsp.getJSONObject("data");

		JSONObject user_info = rspData.getJSONObject("user_info");
		headName.setText(user_info.getString("username"));
		headPosition.setText(user_info.getString("province"));
		headIndustry.setText(user_info.getString("industry"));
		headAge.setText(user_info.getString("stage"));
		headSex.setText(user_info.getString("sex"));
		// A non-empty response signature shows the account's signature, not the response value. An
		// empty one shows fixed placeholder text.
		if (!user_info.getString("signature").equals("")) {
			headSummary.setText(account.getSignature());
		} else {
			headSummary.setText("这家伙很懒，什么都没有留下。");
		}
		// The counts come from fansCount and followCount, not from this response.
		headFollowNum.setText(followCount);
		headFansNum.setText(fansCount);
		ImageLoader.loadImage(user_info.getString("avatar"), headIcon);
	}

	/**
	 * 无关注信息显示类容
	 * 
	 * @param rsp 
	 * @throws JSONException 
	 */
	void bindEmptyHeadInfo(JSONObject rsp) throws JSONException {

		// Fills the same fields as bindHeadInfo, but writes them into the empty-state copy instead
		// of the list header.
		JSONObject rspData = rsp.getJSONObject("data");

		JSONObject user_info = rspData.getJSONObject("user_info");
		nullName.setText(user_info.getString("username"));
		nullPosition.setText(user_info.getString("province"));
		nullIndustry.setText(user_info.getString("industry"));
		nullAge.setText(user_info.getString("stage"));
		nullSex.setText(user_info.getString("sex"));
		if (!user_info.getString("signature").equals("")) {
			nullSummary.setText(account.getSignature());
		} else {
			nullSummary.setText("这家伙很懒，什么都没有留下。");
		}
		nullFollowNum.setText(followCount);
		nullFansNum.setText(fansCount);
		ImageLoader.loadImage(user_info.getString("avatar"), nullHeadIcon);
	}

	/**
	 * 从缓存读取 用户信息
	 */
	private void initHeadView() {
		// 显示个人信息
		
		headerView = inflater.inflate(R.layout.activity_my_personal_information_head, null);
		headIcon = (ImageView) headerView.findViewById(R.id.iv_my_personal_information_head_icon);
		headAvatar = (ImageView) headerView.findViewById(R.id.iv_avatar);
		// The preference defaults to true, so the iv_avatar view is shown only when isHaveAvatar
		// was stored as false.
		if (!sp.getBoolean("isHaveAvatar", true)) {
			headAvatar.setVisibility(View.VISIBLE);
		}
		headEdit = (ImageView) headerView.findViewById(R.id.iv_my_personal_information_head_edit);
		headName = (TextView) headerView.findViewById(R.id.tv_my_personal_information_head_name);
		headSex = (TextView) headerView.findViewById(R.id.tv_my_personal_information_head_sex);
		headPosition = (TextView) headerView.findViewById(R.id.tv_my_personal_information_head_position);
		headAge = (TextView) headerView.findViewById(R.id.tv_my_personal_information_head_age);
		headIndustry = (TextView) headerView.findViewById(R.id.tv_my_personal_information_head_industry);
		headSummary = (TextView) headerView.findViewById(R.id.tv_my_personal_information_head_summary);
		headFansNum = (TextView) headerView.findViewById(R.id.tv_my_personal_information_head_fans_num);
		headFans = (TextView) headerView.findViewById(R.id.tv_my_personal_information_head_fans);
		headFansLayout = (LinearLayout) headerView.findViewById(R.id.ll_my_personal_information_head_fans_num);
		headFansNewIcon = (ImageView) headerView.findViewById(R.id.iv_my_personal_information_head_fans_num_new);
		headFollow = (TextView) headerView.findViewById(R.id.tv_my_personal_information_head_follow);
		headFollowNum = (TextView) headerView.findViewById(R.id.tv_my_personal_information_head_follow_num);
		headFollowLayout = (LinearLayout) headerView.findViewById(R.id.ll_my_personal_information_head_follow_num);
		headFansLine = headerView.findViewById(R.id.v_my_personal_information_head_fans_num_line);
		headFollowLine = headerView.findViewById(R.id.v_my_personal_information_head_follow_line);

		// 显示用户资料信息
		headName.setText(account.getUsername());
		headPosition.setText(account.getProvince());
		headIndustry.setText(account.getIndustry());

		headAge.setText(account.getStage());
		headSex.setText(account.getSex());

		// Only a blank signature sets the summary here. A non-blank one leaves the layout's
		// default text until a later bind or onStart writes it.
		if (account.getSignature().toString().trim().equals("")) {
			headSummary.setText("这家伙很懒，什么都没有留下。");
		}

		if (this.newFans) {// 有新粉丝
			headFansNewIcon.setVisibility(View.VISIBLE);
		}

		// The header becomes the list's first row and scrolls along with the items.
		listView.addHeaderView(headerView);
		// 为关注这两个按钮添加点击事件
		HeadClickListener headClickListener = new HeadClickListener(this);
		// The same listener instance serves the follow, fans and edit views, both as numbers and
		// as layouts.
		headFollowLayout.setOnClickListener(headClickListener);
		headFollowNum.setOnClickListener(headClickListener);
		headFansNum.setOnClickListener(headClickListener);
		headFansLayout.setOnClickListener(headClickListener);
		headEdit.setOnClickListener(headClickListener);
	}

	/**
	 * 为空时显示信息的图
	 */
	private void initEmptyView() {

		// 显示个人信息
		nullAvatar = (ImageView) findViewById(R.id.iv_avatar_null);
		// Same avatar rule as the header: shown only when isHaveAvatar is stored false.
		if (!sp.getBoolean("isHaveAvatar", true)) {
			nullAvatar.setVisibility(View.VISIBLE);
		}
		nullHeadIcon = (ImageView) findViewById(R.id.iv_my_personal_information_head_icon_null);
		nullHeadEdit = (ImageView) findViewById(R.id.iv_my_personal_information_head_edit_null);
		nullName = (TextView) findViewById(R.id.tv_my_personal_information_head_name_null);
		emptyTitle = (TextView) findViewById(R.id.title);
		emptyView = (LinearLayout) findViewById(R.id.empty);
		nullSex = (TextView) findViewById(R.id.tv_my_personal_information_head_sex_null);
		nullPosition = (TextView) findViewById(R.id.tv_my_personal_information_head_position_null);
		nullAge = (TextView) findViewById(R.id.tv_my_personal_information_head_age_null);
		nullIndustry = (TextView) findViewById(R.id.tv_my_personal_information_head_industry_null);
		nullSummary = (TextView) findViewById(R.id.tv_my_personal_information_head_summary_null);

		// Looked up in the activity's content view, not in headerView, although it uses the same
		// id as the header's new-fans icon.
		nullFansNewIcon = (ImageView) findViewById(R.id.iv_my_personal_information_head_fans_num_new);
		if (this.newFans) {
			nullFansNewIcon.setVisibility(View.VISIBLE);
		}
		nullFansLine = findViewById(R.id.v_my_personal_information_head_fans_num_line_null);
		nullFollowLine = findViewById(R.id.v_my_personal_information_head_follow_line_null);
		nullFans = (TextView) findViewById(R.id.tv_my_personal_information_head_fans_null);
		nullFansNum = (TextView) findViewById(R.id.tv_my_personal_information_head_fans_num_null);
		nullFollow = (TextView) findViewById(R.id.tv_my_personal_information_head_follow_null);
		nullFollowNum = (TextView) findViewById(R.id.tv_my_personal_information_head_follow_num_null);

		nullFansLayout = (LinearLayout) findViewById(R.id.ll_my_personal_information_head_fans_num_null);
		nullFollowLayout = (LinearLayout) findViewById(R.id.ll_my_personal_information_head_follow_num_null);

		nullName.setText(account.getUsername());
		nullPosition.setText(account.getProvince());
		nullIndustry.setText(account.getIndustry());
		nullAge.setText(account.getStage());
		nullSex.setText(account.getSex());

		// Unlike initHeadView, this also writes a non-blank signature.
		if (account.getSignature().trim().equals("")) {
			nullSummary.setText("这家伙很懒，什么都没有留下。");
		} else {
			nullSummary.setText(account.getSignature());
		}
		// 头像地址
		 account.getAvatar();

		// A separate HeadClickListener instance serves the empty-state copy.
		HeadClickListener emptyClickListener = new HeadClickListener(this);
		nullFollowNum.setOnClickListener(emptyClickListener);
		nullFansNum.setOnClickListener(emptyClickListener);
		nullFollowLayout.setOnClickListener(emptyClickListener);
		nullFansLayout.setOnClickListener(emptyClickListener);
		nullHeadEdit.setOnClickListener(emptyClickListener);

	}

	/**
	 * 初始化列表
	 */
	private void initListView() {
		listView = (XListView) findViewById(R.id.xlv_his_personal_center_list);
		emptyLayout = (LinearLayout) findViewById(R.id.ll_his_personal_center_list_null);
		bindListView(this, listView , "" , "");
		statusView.setVisibility(View.GONE);
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		// The inflater is set here because initHeadView uses it to build the header.
		inflater = LayoutInflater.from(this);

		listItems = new ArrayList();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, including the first one right after onCreate, but only when
		// is_editDatum_change is true. The flag is not cleared here, so each later start repeats
		// the refresh while it stays set.
		if (sp.getBoolean("is_editDatum_change", false)) {
			// 显示个人信息
			if (headName == null) {

			} else {
				headName.setText(account.getUsername());
				headPosition.setText(account.getProvince());
				headIndustry.setText(account.getIndustry());

				headAge.setText(account.getStage());
				headSex.setText(account.getSex());

				headSummary.setText(" " + account.getSignature());
				if (account.getSignature().toString().trim().equals("")) {
					headSummary.setText("这家伙很懒，什么都没有留下。");
				} else {
					headSummary.setText(account.getSignature());
				}
				// Unlike initHeadView, this reloads the avatar image from the account into both
				// copies.
				ImageLoader.loadImage(account.getAvatar(), headIcon, this);

				nullName.setText(account.getUsername());
				nullPosition.setText(account.getProvince());
				nullIndustry.setText(account.getIndustry());
				nullAge.setText(account.getStage());
				nullSex.setText(account.getSex());

				nullSummary.setText(" " + account.getSignature());
				if (account.getSignature().toString().trim().equals("")) {
					nullSummary.setText("这家伙很懒，什么都没有留下。");
				} else {
					nullSummary.setText(account.getSignature());
				}
				ImageLoader.loadImage(account.getAvatar(), nullHeadIcon, this);
				
				// When isHaveAvatar is true, which is also the default, both avatar views are
				// hidden. A false value leaves them as they were.
				if (sp.getBoolean("isHaveAvatar", true)) {
					nullAvatar.setVisibility(View.GONE);
					headAvatar.setVisibility(View.GONE);
				}
				
			}
		}

	}
	
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		try {
			// Requests the page held in currentPage; this method does not change that counter.
			new UserInfoTask(this, currentPage).execute();
		} catch (Exception e) {
			// Exceptions from creating or starting the task are only printed, and the list stays
			// as it is.
			e.printStackTrace();
		}
	}

	/**
	 * Hides the list and shows the empty layout with the current counts. The follow underline is
	 * made visible and the fans underline invisible.
	 */
	public void showEmptyState() {
		emptyLayout.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		nullFansNum.setText(fansCount);
		nullFollowNum.setText(followCount);
		emptyTitle.setText("你还没有关注任何人");
		nullFansLine.setVisibility(View.INVISIBLE);
		nullFollowLine.setVisibility(View.VISIBLE);
	}

	/**
	 * highlightText and dimText form a pair: newblue for the highlighted label and
	 * System_content_text_gray9 for a normal one. Each call reads the color from resources.
	 */
	public void highlightText(TextView textView) {
		int downTextColor = getResources().getColor(R.color.newblue);
		textView.setTextColor(downTextColor);
	}

	public void dimText(TextView textView) {
		int normalTextColor = getResources().getColor(
				R.color.System_content_text_gray9);
		textView.setTextColor(normalTextColor);
	}

}
