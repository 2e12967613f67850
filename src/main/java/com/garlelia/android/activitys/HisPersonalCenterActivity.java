/*
 * Shows another user's profile: a header with their details, counts and follow and private-message
 * buttons, above a list of their forums. On start the uid from the launching intent is used to
 * read a cached profile JSON; if it parses, it fills the header at once, otherwise a worker thread
 * fetches the profile from the API and caches it. Both paths fill the header through
 * sendAndDealData and post a message with what 1 to the handler, which stops the progress dialog
 * and either builds the forum list or applies a follow or unfollow result. The relation button's
 * label doubles as the current follow state that the click listener reads, and ismutual and
 * canSendLetter are shared between loading, the handler and clicks.
 */
package com.garlelia.android.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlelia.android.R;
import com.garlelia.android.adapter.MyPersonalCenterAdapter;
import com.garlelia.android.appwidget.API;
import com.garlelia.android.appwidget.APIException;
import com.garlelia.android.appwidget.MyApplication;
import com.garlelia.android.bean.Mresult;
import com.garlelia.android.utils.AppUtils;
import com.garlelia.android.utils.DataDealUtil;
import com.garlelia.android.utils.ImageCacheUtil;
import com.garlelia.android.utils.TextCacheUtil;
import com.garlelia.android.view.MyToast;
import com.garlelia.android.view.XListView;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class HisPersonalCenterActivity extends FatherActivity implements
		XListView.IXListViewListener {

	private LayoutInflater inflater;
	/**
	 * Inflated in initHeaderView and added to CenterList; every head widget below is found inside
	 * it, so it must exist before sendAndDealData writes to them.
	 */
	private View header;

	// 个人信息模块
	private TextView tv_center_head_username;
	private TextView tv_center_head_provice;
	private TextView tv_center_head_industry;
	private TextView tv_center_head_stage;
	private TextView tv_center_head_sex;
	private TextView tv_center_head_signature;

	private TextView tv_center_head_forums_num;
	private TextView tv_center_head_threads_num;
	private TextView tv_center_head_follows_num;
	private TextView tv_center_head_fans_num;
	private ImageView iv_center_head_avatar;
	private ImageView ib_center_head_edit;

	private Button bt_center_head_send;
	private Button bt_center_head_relation;

	private TextView tv_stopic_list_foot_time;
	private LinearLayout ll_center_head_my_thread;
	private LinearLayout ll_center_head_my_forum;
	private LinearLayout ll_center_head_my_fans;
	private LinearLayout ll_center_head_my_follow;

	private XListView CenterList;

	/**
	 * Built from data.forum_list when the handler gets arg1 1; the adapter also receives the raw
	 * array.
	 */
	private List<Map<String, Object>> list;
	private MyPersonalCenterAdapter adapter;

	private Intent intent;
	private Map<String, Object> userInfo;
	/**
	 * Full profile response, kept so the handler can change data.ismutual after a follow change
	 * and rewrite the cache for this uid.
	 */
	private JSONObject HisPersonalCenterJson;

	/**
	 * Icons for relation codes 0, 1 and 2; they are only loaded in sendAndDealData, so the
	 * handler's follow branches depend on a profile having been shown first.
	 */
	private Drawable add_attention;
	private Drawable already_attention;
	private Drawable each_other_attention;

	private String uid;
	/**
	 * Holds the last load's errno; the handler ignores every message, follow results included,
	 * unless this reports success.
	 */
	private Mresult mresult = new Mresult();
	private Handler handler;

	private final String TAG = getClass().getSimpleName();
	/**
	 * True while the signature is shown on a single line; flipped by the expand icon.
	 */
	private boolean isfold = true;

	/**
	 * Relation code from data.ismutual; it must be set before sendAndDealData runs, because the
	 * private-message rule there reads this field.
	 */
	private int ismutual;
	private boolean canSendLetter = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final MyApplication application = MyApplication.getInstance();
		application.addActivity(this);
		setContentView(R.layout.activity_his_personal_center);
		setTitleBar();
		intent = getIntent();
		// Used as the cache key, as the API argument, and passed on to the sub pages; follow
		// actions parse it as an int.
		uid = intent.getStringExtra("uid");
		init();
	}

	@SuppressLint("HandlerLeak")
	private void init() {
		inflater = LayoutInflater.from(this);
		CenterList = (XListView) findViewById(R.id.xlv_his_personal_center_list);
		// Both pull gestures are off, matching the empty onRefresh and onLoadMore at the end.
		CenterList.setPullLoadEnable(false);
		CenterList.setPullRefreshEnable(false);
		CenterList.setXListViewListener(this);

		// Created on the main thread during onCreate, so its messages run there. arg1 1 carries
		// the forum list, 100 an unfollow response and 101 a follow response; any other arg1 only
		// stops the progress dialog.
		handler = new Handler() {

			@Override
			public void handleMessage(final Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					stopProgressDialog();
					if (mresult.isRight()) {
						if (msg.arg1 == 1) {
							final JSONArray jsonArray = (JSONArray) msg.obj;
							// The send button is hidden when messaging is not allowed; nothing in
							// this class shows it again.
							if (!canSendLetter) {
								bt_center_head_send
										.setVisibility(View.GONE);
							}
							if (jsonArray.toString().equals("")) {
								CenterList
										.setEmptyView(header);
							} else {
								list = DataDealUtil
										.JSONArrayToList(
												HisPersonalCenterActivity.this,
												jsonArray);
								adapter = new MyPersonalCenterAdapter(list,
										HisPersonalCenterActivity.this,
										jsonArray);
								CenterList.setAdapter(adapter);
								adapter.notifyDataSetChanged();
							}

						} else if (msg.arg1 == 100) {
							// Unfollow result: on errno 0 the button goes back to the add-follow
							// look and label, and ismutual 0 is written into the cached JSON so a
							// later open from cache matches.
							final JSONObject json = (JSONObject) msg.obj;
							try {
								if (json.getInt("errno") == 0) {
									MyToast.makeText(
											HisPersonalCenterActivity.this,
											json.getString("errstr"), 1, 0)
											.show();
									bt_center_head_relation
											.setBackgroundResource(R.drawable.personal_center_focus);
									add_attention
											.setBounds(
													0,
													0,
													add_attention
															.getMinimumWidth(),
													add_attention
															.getMinimumHeight());
									bt_center_head_relation
											.setCompoundDrawables(
													add_attention, null, null,
													null);
									bt_center_head_relation.setText("加关注");
									bt_center_head_relation
											.setTextColor(R.color.white);

									// 把关注和互关标志修改
									HisPersonalCenterJson.getJSONObject("data")
											.put("ismutual", 0);
									// Cache is rewritten keyed by uid so getHeadData's cache
									// branch sees the new relation.
									TextCacheUtil.writeHisPersonalCenter(HisPersonalCenterJson
											.toString(),uid);

								} else {
									MyToast.makeText(
											HisPersonalCenterActivity.this,
											json.getString("errstr"), 0, 0)
											.show();
								}

							} catch (final JSONException e) {
								e.printStackTrace();
							}

						} else if (msg.arg1 == 101) {
							// Follow result: on errno 0 the button shows the followed look, and
							// ismutual 1 is stored and cached the same way.
							final JSONObject json = (JSONObject) msg.obj;
							try {
								if (json.getInt("errno") == 0) {
									MyToast.makeText(
											HisPersonalCenterActivity.this,
											json.getString("errstr"), 1, 0)
											.show();
									bt_center_head_relation
											.setBackgroundResource(R.drawable.personal_center_mail_button);
									already_attention
											.setBounds(
													0,
													0,
													already_attention
															.getMinimumWidth(),
													already_attention
															.getMinimumHeight());
									bt_center_head_relation
											.setCompoundDrawables(
													already_attention, null,
													null, null);
									bt_center_head_relation.setText("已关注");
									bt_center_head_relation
											.setTextColor(R.color.messages_title_text_black);
									HisPersonalCenterJson.getJSONObject("data")
											.put("ismutual", 1);
									TextCacheUtil.writeHisPersonalCenter(HisPersonalCenterJson
											.toString(),uid);

								} else {
									MyToast.makeText(
											HisPersonalCenterActivity.this,
											json.getString("errstr"), 0, 0)
											.show();
								}

							} catch (final JSONException e) {
								e.printStackTrace();
							}

						}

					}

				}

			}
		};
		getHeadData();

	}

	private void getHeadData() {
		// Cached profile text for this uid, or null when nothing is stored.
		final String uidStr = TextCacheUtil.readHisPersonalCenter(this,uid);
		// Runs before both branches because sendAndDealData writes into the header views created
		// here.
		initHeaderView();
		if (uidStr != null) {
			try {
				final JSONObject jsonObject = new JSONObject(uidStr);
				// Read first so sendAndDealData can compute canSendLetter from it.
				ismutual=jsonObject.getJSONObject("data").getInt("ismutual");
				HisPersonalCenterJson = jsonObject;
				userInfo = DataDealUtil.JSONObjectToMap(this, jsonObject
						.getJSONObject("data").getJSONObject("user_info"));
				Message msg = handler.obtainMessage();

				// Fills the header and puts data.forum_list into msg.obj for the handler.
				sendAndDealData(jsonObject, msg);
				msg.arg1 = 1;

				msg.what = 1;
				// This runs on the main thread, so the queued message is handled only after this
				// method returns, by which time setErrno(0) has made mresult report success.
				msg.sendToTarget();
				mresult.setErrno(0);
				// A parsable cache skips the network request entirely.
				return;
			} catch (final JSONException e1) {
				// Unparsable or incomplete cached JSON falls through to a network load.
				AppUtils.logInfo(TAG, e1.getMessage());
				e1.printStackTrace();
			}
		}
		// Without a network, only a toast is shown and the header stays empty.
		if (!mresult.checkNetState(this)) {
			AppUtils.logInfo(TAG, "检查网络 网路不给力...11111111111");
			MyToast.makeText(this, "网络不给力", 0, 0).show();
		} else {
			startProgressDialog(this, "数据加载中");
			new Thread(new Runnable() {

				@Override
				public void run() {
					final Message msg = handler.obtainMessage();
					try {
						final JSONObject json = new API(
								HisPersonalCenterActivity.this)
								.hisPersonalCenter(uid, isLogin);
						// Stored even if errno is non-zero; the handler's follow branches later
						// edit this object.
						HisPersonalCenterJson = json;
						try {
							mresult.setError(json.getInt("errno"),
									json.getString("errstr"));

							if (!mresult.isRight()) {
								mresult.printError("我的个人中心  数据错误");

							} else {
								ismutual = json.getJSONObject("data").getInt(
										"ismutual");
								userInfo =DataDealUtil.JSONObjectToMap(
										 HisPersonalCenterActivity.this, json
												.getJSONObject("data")
												.getJSONObject("user_info"));
								sendAndDealData(json, msg);
								// arg1 is set only on success; after an error it stays 0, so the
								// handler does nothing beyond stopping the dialog.
								msg.arg1 = 1;
								// Only successful responses are cached.
								TextCacheUtil.writeHisPersonalCenter(
										json.toString(),uid);
							}
						} catch (final JSONException e) {
							mresult.printError("APIException:" + e.getMessage());
						}
					} catch (final APIException e) {
						mresult.printError("APIException:" + e.getMessage());
						// The return still runs the finally block, so the dialog-stopping message
						// is sent.
						return;
					} finally {
						// Sent on every path so the progress dialog started above is always
						// dismissed.
						msg.what = 1;
						msg.sendToTarget();

					}

				}
			}).start();
		}

	}

	/**
	 * Fills the header from data.user_info, decides canSendLetter, styles the relation button from
	 * data.ismutual, and leaves forum_list in msg.obj; any missing key throws JSONException to the
	 * caller.
	 */
	@SuppressLint("ResourceAsColor")
	private void sendAndDealData(final JSONObject jsonObject, final Message msg)
			throws JSONException {
		final JSONObject json = jsonObject.getJSONObject("data").getJSONObject(
				"user_info");// 我的个人信息

		tv_center_head_username.setText(json.getString("username"));
		tv_center_head_provice.setText("地域:" + json.getString("province"));
		tv_center_head_industry.setText("行业:" + json.getString("industry"));
		tv_center_head_stage.setText("年龄:" + json.getString("stage"));
		tv_center_head_sex.setText("性别:" + json.getString("sex"));
		tv_center_head_signature.setText("简介:"
				+ json.getString("signature"));

		tv_center_head_forums_num.setText(json.getString("forums"));
		tv_center_head_threads_num.setText(json.getString("threads"));
		tv_center_head_follows_num.setText(json.getString("follows"));
		tv_center_head_fans_num.setText(json.getString("fans"));
		
		// Messaging is allowed when allowpm is 0, when allowpm is 1 and ismutual is 2, or when
		// allowpm is 2 and ismutual is 1; for example allowpm 1 with ismutual 1 gives false.
		int allowpm=json.getInt("allowpm");
		if(allowpm==0||(allowpm==1&&ismutual==2)||(allowpm==2&&ismutual==1)){
			canSendLetter=true;
		}else{
			canSendLetter=false;
		}

		final Resources res = getResources();
		add_attention = res
				.getDrawable(R.drawable.personal_center_follow_edd);
		already_attention = res.getDrawable(R.drawable.personal_center_follow_y);
		each_other_attention = res
				.getDrawable(R.drawable.personal_center_follow_e);
		// getString turns a numeric 0 into "0", so string comparison works for int values; codes
		// other than 0, 1 and 2 leave the button as inflated.
		if (jsonObject.getJSONObject("data").getString("ismutual").equals("0")) {
			bt_center_head_relation
					.setBackgroundResource(R.drawable.personal_center_focus);
			add_attention.setBounds(0, 0, add_attention.getMinimumWidth(),
					add_attention.getMinimumHeight());
			bt_center_head_relation.setCompoundDrawables(add_attention, null,
					null, null);
			bt_center_head_relation.setText("加关注");
			bt_center_head_relation.setTextColor(R.color.white);

		} else if (jsonObject.getJSONObject("data").getString("ismutual")
				.equals("1")) {
			bt_center_head_relation
					.setBackgroundResource(R.drawable.personal_center_mail_button);
			already_attention.setBounds(0, 0,
					already_attention.getMinimumWidth(),
					already_attention.getMinimumHeight());
			bt_center_head_relation.setCompoundDrawables(already_attention,
					null, null, null);
			bt_center_head_relation.setText("已关注");
			bt_center_head_relation.setTextColor(R.color.messages_title_text_black);

		} else if (jsonObject.getJSONObject("data").getString("ismutual")
				.equals("2")) {
			bt_center_head_relation
					.setBackgroundResource(R.drawable.personal_center_mail_button);
			each_other_attention.setBounds(0, 0,
					each_other_attention.getMinimumWidth(),
					each_other_attention.getMinimumHeight());
			bt_center_head_relation.setCompoundDrawables(each_other_attention,
					null, null, null);
			bt_center_head_relation.setText("互相关注");
			bt_center_head_relation.setTextColor(R.color.messages_title_text_black);
		}

		// The text includes the "简介:" prefix, so the expand icon shows only when the server's
		// signature itself ends with "...".
		if (tv_center_head_signature.getText().toString().endsWith("...")) {
			ib_center_head_edit.setVisibility(View.VISIBLE);
		} else {
			ib_center_head_edit.setVisibility(View.GONE);
		}

		ImageCacheUtil.setImageView(json.getString("avatar"),
				iv_center_head_avatar, this);
		// Caller sets arg1 and what; this only supplies the list payload.
		msg.obj = jsonObject.getJSONObject("data").getJSONArray("forum_list");

	}

	private void initHeaderView() {
		// Inflated without a parent; the list attaches it through addHeaderView below.
		header = inflater.inflate(R.layout.activity_his_personal_center_head_item, null);

		tv_center_head_username = (TextView) header
				.findViewById(R.id.tv_center_head_username);
		tv_center_head_provice = (TextView) header
				.findViewById(R.id.tv_center_head_provice);
		tv_center_head_industry = (TextView) header
				.findViewById(R.id.tv_center_head_industry);
		tv_center_head_stage = (TextView) header
				.findViewById(R.id.tv_center_head_stage);
		tv_center_head_sex = (TextView) header
				.findViewById(R.id.tv_center_head_sex);
		tv_center_head_signature = (TextView) header
				.findViewById(R.id.tv_center_head_signature);
		tv_center_head_forums_num = (TextView) header
				.findViewById(R.id.tv_center_head_forums_num);
		tv_center_head_threads_num = (TextView) header
				.findViewById(R.id.tv_center_head_threads_num);
		tv_center_head_follows_num = (TextView) header
				.findViewById(R.id.tv_center_head_follows_num);
		tv_center_head_fans_num = (TextView) header
				.findViewById(R.id.tv_center_head_fans_num);
		iv_center_head_avatar = (ImageView) header
				.findViewById(R.id.iv_center_head_avatar);
		ib_center_head_edit = (ImageView) header
				.findViewById(R.id.ib_center_head_edit);
		ll_center_head_my_fans = (LinearLayout) header
				.findViewById(R.id.ll_center_head_my_fans);
		ll_center_head_my_thread = (LinearLayout) header
				.findViewById(R.id.ll_center_head_my_thread);
		ll_center_head_my_forum = (LinearLayout) header
				.findViewById(R.id.ll_center_head_my_forum);

		ll_center_head_my_follow = (LinearLayout) header
				.findViewById(R.id.ll_center_head_my_follow);
		bt_center_head_send = (Button) header
				.findViewById(R.id.bt_center_head_send);
		bt_center_head_relation = (Button) header
				.findViewById(R.id.bt_center_head_relation);

		ib_center_head_edit.setOnClickListener(listener);
		ll_center_head_my_fans.setOnClickListener(listener);
		ll_center_head_my_thread.setOnClickListener(listener);
		ll_center_head_my_forum.setOnClickListener(listener);
		ll_center_head_my_follow.setOnClickListener(listener);
		bt_center_head_send.setOnClickListener(listener);
		bt_center_head_relation.setOnClickListener(listener);
		// Each call inflates and adds a fresh header, so this runs once per getHeadData.
		CenterList.addHeaderView(header);

	}

	/**
	 * One listener for all header controls, dispatching on view id.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			Intent intent_from;
			switch (v.getId()) {
			case R.id.ib_center_head_edit:// 个人信息展开
				// Switches the signature between one line and full text and swaps the arrow icon.
				if (isfold) {
					tv_center_head_signature.setSingleLine(false);
					ib_center_head_edit
							.setBackgroundResource(R.drawable.navigation_up);
					isfold = false;
				} else {
					tv_center_head_signature.setSingleLine(true);
					ib_center_head_edit
							.setBackgroundResource(R.drawable.navigation);
					isfold = true;
				}
				break;
			case R.id.bt_center_head_relation:// 关注
				if (isLogin) {
					// The visible label is the state that decides the request; labels set by
					// sendAndDealData and the handler must match these strings exactly.
					final String relation = bt_center_head_relation.getText()
							.toString().trim();
					new Thread(new Runnable() {
						// Obtained when the Runnable is built, then filled and sent from the
						// worker thread.
						Message msg = handler.obtainMessage();

						@Override
						public void run() {
							try {
								// Adding a follow is answered with arg1 101 and cancelling with
								// 100, the codes the handler expects.
								if (relation.equals("加关注")) {
									final JSONObject json = new API(
											HisPersonalCenterActivity.this)
											.addFollow(Integer.parseInt(uid));
									msg.arg1 = 101;
									msg.obj = json;

								} else if (relation.equals("已关注")
										|| relation.equals("互相关注")) {
									final JSONObject json = new API(
											HisPersonalCenterActivity.this)
											.cancelFollow(Integer.parseInt(uid));
									msg.arg1 = 100;
									msg.obj = json;
								}
								// If the label matched neither case, a message with arg1 0 is
								// still sent and only stops the dialog.
								msg.what = 1;
								msg.sendToTarget();
							} catch (NumberFormatException e) {
								e.printStackTrace();
							} catch (APIException e) {
								e.printStackTrace();
							}
						}
					}).start();

				} else {
					// Not logged in: open the login screen, telling it which screen sent the user.
					intent_from = new Intent(HisPersonalCenterActivity.this,
							LoginActivity.class);
					intent_from.putExtra("from", "HisPersonalCenterActivity");
					HisPersonalCenterActivity.this.startActivity(intent_from);
					HisPersonalCenterActivity.this.overridePendingTransition(
							R.layout.push_left_in, R.layout.push_left_out);
				}
				break;

			case R.id.bt_center_head_send:// 私信
				if (isLogin) {
					// Silently does nothing unless messaging is allowed and the profile map has a
					// username.
					if (canSendLetter) {
						if (userInfo.containsKey("username")) {
							intent_from = new Intent(
									HisPersonalCenterActivity.this,
									PrivateLetterActivity.class);

							// The profile map goes to the private-message screen as the "fromItem"
							// extra.
							intent_from.putExtra("fromItem",
									(Serializable)userInfo);
							intent_from.putExtra("from",
									"HisPersonalCenterActivity");
							HisPersonalCenterActivity.this
									.startActivity(intent_from);
							HisPersonalCenterActivity.this
									.overridePendingTransition(
											R.layout.push_left_in,
											R.layout.push_left_out);
						}
					}

				} else {
					intent_from = new Intent(HisPersonalCenterActivity.this,
							LoginActivity.class);
					intent_from.putExtra("from", "HisPersonalCenterActivity");
					HisPersonalCenterActivity.this.startActivity(intent_from);
					HisPersonalCenterActivity.this.overridePendingTransition(
							R.layout.push_left_in, R.layout.push_left_out);
				}

				break;

			case R.id.ll_center_head_my_forum:// 论坛
				// Each sub page receives this user's uid so it lists their data rather than the
				// viewer's.
				final Intent myForum = new Intent(HisPersonalCenterActivity.this,
						MyForumActivity.class);
				myForum.putExtra("uid", uid);
				HisPersonalCenterActivity.this.startActivity(myForum);
				HisPersonalCenterActivity.this.overridePendingTransition(
						R.layout.push_left_in, R.layout.push_left_out);
				break;
			case R.id.ll_center_head_my_thread:// 帖子
				final Intent myThread = new Intent(HisPersonalCenterActivity.this,
						MyThreadActivity.class);
				myThread.putExtra("uid", uid);
				HisPersonalCenterActivity.this.startActivity(myThread);
				HisPersonalCenterActivity.this.overridePendingTransition(
						R.layout.push_left_in, R.layout.push_left_out);
				break;
			case R.id.ll_center_head_my_follow:// 关注
				final Intent myFollow = new Intent(HisPersonalCenterActivity.this,
						MyFollowActivity.class);
				myFollow.putExtra("uid", uid);
				HisPersonalCenterActivity.this.startActivity(myFollow);
				HisPersonalCenterActivity.this.overridePendingTransition(
						R.layout.push_left_in, R.layout.push_left_out);
				break;
			case R.id.ll_center_head_my_fans:// 粉丝
				final Intent myFans = new Intent(HisPersonalCenterActivity.this,
						MyFansActivity.class);
				myFans.putExtra("uid", uid);
				HisPersonalCenterActivity.this.startActivity(myFans);
				HisPersonalCenterActivity.this.overridePendingTransition(
						R.layout.push_left_in, R.layout.push_left_out);
				break;
			}
		}
	};

	/**
	 * Empty because pull refresh and pull load are turned off in init.
	 */
	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

}
