/*
 * Lists the comments on one topic page by page in a DropDownListView, with a reply box, an emoji
 * panel and a send button in the footer. onCreate reads the intent extras, and initViews wires the
 * views and listeners, creates a CommentsHandler and calls loadPage. loadPage either posts cached
 * JSON for the first page to that handler or starts a CommentsLoadThread. The keyboardShown flag
 * is shared with dispatchTouchEvent, which hides the keyboard on a tap outside the footer. onStart
 * patches one row's reply count from the preference store after a reply succeeds.
 */
package com.garlelia.android.activity;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.view.DropDownListView;

import com.garlelia.android.R;
import com.garlelia.android.activitys.BaseActivity;
import com.garlelia.android.adapter.ReplyAdapter;
import com.garlelia.android.app.AppManager;
import com.garlelia.android.net.NetworkUtil;
import com.garlelia.android.common.AppCleaner;
import com.garlelia.android.util.CommentCache;
import com.garlelia.android.util.Logger;
import com.garlelia.android.emoji.FaceRelativeLayout;
import com.garlelia.android.view.KeyboardLayout;
import com.garlelia.android.view.MyToast;
import com.garlelia.android.view.XListView;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点评列表
 * 
 */
public class CommentsList extends BaseActivity implements XListView.IXListViewListener {
	final String tag = this.getClass().getSimpleName();
	int topicIdStart;
	int forumId;
	int topicId;
	int threadUid;
	/**
	 * Incremented at the start of each loadPage call, so the first request uses page 1.
	 */
	int pageIndex = 0;
	private LayoutInflater inflater;
	private View rootView;
	View fogView;// 键盘弹出后背景
	EditText editText;
	Button sendButton;
	ImageView replyImageView;
	Button replyButton;
	ReplyAdapter adapter;
	Map replyData;
	List dataList;
	DropDownListView listView;
	Handler handler;
	int lastPage = 0;
	ImageView replyBgView;
	int replyCount = 0;
	TextView replyCountView;
	private Intent intent;
	String type;
	FaceRelativeLayout faceLayout;
	boolean keyboardShown = false; // 标识弹出键盘与隐藏键盘
	private KeyboardLayout keyboardLayout;
	private LinearLayout footLayout;
	String forumName = "";
	private TextView datelineView;
	private TextView nameView;
	private TextView infoView;
	private TextView contentView;
	private LinearLayout headerLayout;
	private View headerView;
	private ImageView avatarView;
	NetworkUtil networkUtil = new NetworkUtil();
	private boolean hasHeader = false;
	private int selectedIndex = 0;
	String userStars;
	/**
	 * Lets onStart skip the reply-count refresh on the activity's first start, before any list
	 * data exists.
	 */
	boolean firstStart = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		inflater = LayoutInflater.from(this);
		rootView = inflater.inflate(R.layout.activity_comments_list, null);
		setContentView(rootView);

		initTitleBar();

		intent = getIntent();
		type = intent.getStringExtra("type");
		topicIdStart = intent.getIntExtra("stopicid", -1);
		forumName = intent.getStringExtra("forumName");
		setTitleText(forumName);

		initViews();
	}

	@SuppressLint("CutPasteId")
	private void initViews() {
		initBaseViews();
		fogView = findViewById(R.id.bt_user_speak_foggy);
		sendButton = (Button) findViewById(R.id.bt_user_speak_send);
		editText = (EditText) findViewById(R.id.et_user_speak_content);
		listView = (DropDownListView) findViewById(R.id.lv_user_speak_list);
		replyImageView = (ImageView) findViewById(R.id.et_reply_user_speak_img);
		replyBgView = (ImageView) findViewById(R.id.iv_reply_user_speak_bg_m);
		footLayout = (LinearLayout) findViewById(R.id.ll_user_speak_foot);
		keyboardLayout = (KeyboardLayout) findViewById(R.id.kl_user_speak);
		faceLayout = (FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout);
		faceLayout.setEditText(editText);

		keyboardLayout.setOnkbdStateListener(new KeyboardStateListener(this));
		// No pull-down header; reaching the bottom loads more automatically through the bottom
		// listener set at the end of this method.
		listView.setDropDownStyle(false);
		listView.setOnBottomStyle(true);
		listView.setAutoLoadOnBottom(true);

		infoView = (TextView) findViewById(R.id.info);

		editText.setOnFocusChangeListener(new FocusChangeListener(this));
		// 文本输入框事件监听
		editText.addTextChangedListener(new TextWatcherImpl(this));
		if (intent != null) {
			forumId = intent.getIntExtra("fid", -1);
			topicId = intent.getIntExtra("tid", -1);
			threadUid = intent.getIntExtra("threaduid", -1);
			userStars = intent.getStringExtra("ustars");
		}

		// initHeader only inflates the header layout and looks up its views; the header actually
		// added to the list is built by showHeader.
		initHeader();
		// The handler must exist before loadPage runs, because the cached-first-page path posts a
		// Message straight to it.
		handler = new CommentsHandler(this);

		listView.setOnBottomListener(new BottomLoadListener(this));
		sendButton.setOnClickListener(new CommentSendClickListener(this));
		loadPage();
	}

	/**
	 * Builds the topic header from a JSON row and adds it above the comments. getString and getInt
	 * throw JSONException when "subject" or "posts" is missing, or "isgood" for the plain type.
	 * For example, posts = 12 shows "12条回应" and stores 12 in replyCount.
	 */
	void showHeader(JSONObject row) throws JSONException {
		View view = inflater.inflate(R.layout.activity_reply_list_loadmore_item, null);
		TextView head = (TextView) view.findViewById(R.id.tv_comments_list_head_view);
		replyCountView = (TextView) view.findViewById(R.id.tv_comments_list_num);
		setTitleText(forumName);
		if (type == null || type.equals("")) {
			if (row.getString("isgood").equals("1")) {
				getResources().getDrawable(R.drawable.comment_list_icon_j32);
			} else {
				getResources().getDrawable(R.drawable.comment_list_icon_d32);
			}
		}
		head.setText("专题 : " + row.getString("subject"));
		replyCount = row.getInt("posts");
		replyCountView.setText(replyCount + "条回应");

		head.setOnClickListener(new HeaderClickListener(this));

		listView.addHeaderView(view);

		replyCountView.setFocusable(true);
		replyCountView.setFocusableInTouchMode(true);
		replyCountView.requestFocus();
	}

	final void initHeader() {
		headerView = inflater.inflate(R.layout.activity_reply_list_loadmore_item, null);

		// 最顶部头像部分
		headerLayout = (LinearLayout) headerView.findViewById(R.id.ll_reply_list_header);
		avatarView = (ImageView) headerView.findViewById(R.id.iv_reply_list_avatar);
		datelineView = (TextView) headerView.findViewById(R.id.tv_reply_list_dataline);
		contentView = (TextView) headerView.findViewById(R.id.tv_reply_list_content);
		nameView = (TextView) headerView.findViewById(R.id.tv_reply_list_name);
	}

	public void loadPage() {
		pageIndex++;
		// The cache is used only for page 1 of a plain topic with a null or empty type; other
		// types and later pages go straight to the network path.
		if (pageIndex == 1 && (type == null || type.equals(""))) {
			String jsonStr = CommentCache.readCache(this, forumId, topicId);
			if (jsonStr != null) {
				// what = 1 with arg1 = 1 carries the parsed first page in obj, and the return
				// skips the network load entirely.
				Message msg = Message.obtain(handler);
				try {
					Logger.log(tag, "读取到了点评列表缓存..." + jsonStr);
					JSONObject json = new JSONObject(jsonStr);
					msg.what = 1;
					msg.arg1 = 1;
					msg.obj = json;
					msg.sendToTarget();
					return;
				} catch (JSONException e) {
					networkUtil.logError("APIException:" + e.getMessage());
					msg.what = 2;
					msg.sendToTarget();
				}
			}
		}

		if (!networkUtil.isNetworkAvailable(CommentsList.this)) {
			MyToast.makeText(CommentsList.this, "网络不给力", Toast.LENGTH_SHORT, 0).show();
		} else {
			// The progress dialog appears only while adapter is still null.
			if (adapter == null) {
				startProgressDialog(CommentsList.this, "数据更新中...");
			}
			new Thread(new CommentsLoadThread(this, pageIndex)).start();
		}
	}

	/**
	 * toggleSoftInput flips the keyboard's current state rather than setting it, so both branches
	 * make the same call and callers must keep keyboardShown in step with the real state. Showing
	 * also reveals the reply image and focuses the edit box first. The face panel is hidden either
	 * way.
	 */
	public void toggleKeyboard(boolean showKeyboard) {
		if (showKeyboard) {

			replyImageView.setVisibility(View.VISIBLE);
			editText.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

		} else {

			InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
		if (faceLayout != null) {
			faceLayout.hideFaceView();
		}

	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		new Thread(new RefreshThread(this)).start();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A press outside the footer while the keyboard is up hides the keyboard. Returning
			// false without calling super keeps that touch from reaching any view.
			if (keyboardShown && CommentsList.this.isOutsideView(footLayout, event)) {
				toggleKeyboard(false);
				keyboardShown = false;
				return false;
			}
		}

		return super.dispatchTouchEvent(event);
	}

	/**
	 * Only LinearLayout views are tested; a null view or any other view counts as inside. The
	 * bounds come from the view's window location plus its size, and the comparisons are strict.
	 * With a footer at top 1500 and height 120, y = 1550 is inside, while y = 1400 and y = 1500
	 * are outside.
	 */
	public boolean isOutsideView(View mView, MotionEvent ev) {
		if (mView != null) {
			if (mView instanceof LinearLayout) {
				int[] l = { 0, 0 };
				mView.getLocationInWindow(l);
				int left = l[0], top = l[1], bottom = top + mView.getHeight(), right = left + mView.getWidth();
				if (ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom) {
					// 点击位置在控件里面
					return false;
				} else {
					// 点击位置在控件外面
					return true;
				}
			}
		}
		return false;

	}

	@Override
	protected void onStart() {
		super.onStart();
		if (!firstStart) {
			// 判断回复成功 然后刷新列表
			if (sp.getBoolean("ReplyTo_Comment_Success", false)) {
				for (int i = 0; i < dataList.size(); i++) {
					// Matches each row whose replyid equals the stored ReplyToComment_replyid,
					// which defaults to 0.
					if (Integer.parseInt(((Map) dataList.get(i)).get("replyid").toString()) == sp.getInt("ReplyToComment_replyid", 0)) {
						Map tempData = (Map) dataList.get(i);
						// Uses the stored replyCount and falls back to the row's current replies
						// value, so a missing count leaves the row unchanged.
						tempData.put("replies", sp.getInt("replyCount", Integer.parseInt(((Map) dataList.get(i)).get("replies").toString())));
						dataList.remove(i);
						dataList.add(i, tempData);
						adapter.notifyDataSetChanged();
					}
				}
				// Clearing the flag makes the update apply once per successful reply.
				sp.edit().putBoolean("ReplyTo_Comment_Success", false).commit();
			}
			if (editText != null && editText.hasFocus()) {
				faceLayout.hideFaceView();
			}
		}
		firstStart = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppCleaner.clear();
	}

}
