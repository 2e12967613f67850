/*
 * Post detail page that loads the body and the first page of comments together on a worker thread,
 * then shows them through one handler. The same handler also takes the replies for collect,
 * report, recommend, level-up and take-down, all of which go through request(), which sends the
 * user to login when they are not logged in. isStore, subject, threaduid and ustars are set by
 * showDetail and read later by the menu, the comments button and request.
 */
package com.garlelia.android.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garlelia.android.R;
import com.garlelia.android.adapter.PostDetailCommentAdapter;
import com.garlelia.android.appwidget.API;
import com.garlelia.android.appwidget.APIException;
import com.garlelia.android.appwidget.MyApplication;
import com.garlelia.android.bean.Mresult;
import com.garlelia.android.utils.AppUtils;
import com.garlelia.android.utils.CnbetaHtmlParser;
import com.garlelia.android.utils.DataDealUtil;
import com.garlelia.android.view.AddRecommendNumDialog;
import com.garlelia.android.view.ForumDetailDialog;
import com.garlelia.android.view.InformDialog;
import com.garlelia.android.view.MyToast;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投稿详情：正文、点评，以及赞、收藏、举报、推荐、分享、字号和小编的加精、下架
 */
public class PostDetailActivity extends FatherActivity implements View.OnClickListener {
	private static final String TAG = "PostDetailActivity";
	/**
	 * what codes shared by the worker threads and the handler; DETAIL carries a JSONObject[] and
	 * every other code carries a single JSONObject.
	 */
	private static final int DETAIL = 1, COLLECT = 2, REPORT = 3, RECOMMEND = 4, LEVELUP = 5, DOWN = 6;
	private int fid, tid, threaduid;
	/**
	 * Whether the post is in the favourites. It is set from is_store and flipped only when a
	 * COLLECT request succeeds.
	 */
	private boolean isStore;
	private String subject, ustars;
	/**
	 * Report category, replaced by the label of whichever radio button the report dialog has
	 * checked.
	 */
	private String informType = "其他";
	private Mresult mresult = new Mresult();
	private TextView tv_post_detail_subject, tv_post_detail_info;
	private WebView wv_post_detail;
	private ListView lv_post_detail_comments;
	private Handler handler;
	private InformDialog informDialog;
	private ForumDetailDialog menuDialog, fontDialog;
	/**
	 * Umeng share controller, used by the menu's share item.
	 */
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_post_detail);
		setTitleBar();
		// -1 marks a missing extra and is checked further down.
		fid = getIntent().getIntExtra("fid", -1);
		tid = getIntent().getIntExtra("tid", -1);
		tv_post_detail_subject = (TextView) findViewById(R.id.tv_post_detail_subject);
		tv_post_detail_info = (TextView) findViewById(R.id.tv_post_detail_info);
		wv_post_detail = (WebView) findViewById(R.id.wv_post_detail);
		lv_post_detail_comments = (ListView) findViewById(R.id.lv_post_detail_comments);
		for (int id : new int[] { R.id.bt_post_detail_comments, R.id.bt_post_detail_menu, R.id.bt_post_detail_font,
				R.id.bt_post_detail_recommend, R.id.bt_post_detail_levelup, R.id.bt_post_detail_down }) {
			findViewById(id).setOnClickListener(this);
		}
		// The handler is built before the parameter check, so it exists even when the page leaves
		// early.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				stopProgressDialog();
				// obj stays null when the API threw, because the worker sends the message anyway.
				if (msg.obj == null) {
					MyToast.makeText(PostDetailActivity.this, "网络不给力", 0, 0).show();
					return;
				}
				try {
					if (msg.what == DETAIL) {
						showDetail((JSONObject[]) msg.obj);
						return;
					}
					JSONObject json = (JSONObject) msg.obj;
					// mresult keeps errno and errstr, and isRight decides between success and
					// failure below.
					mresult.setError(json.getInt("errno"), json.getString("errstr"));
					if (mresult.isRight() && msg.what == COLLECT) {
						// A successful collect or uncollect flips the flag, so the menu label and
						// the next request switch over.
						isStore = !isStore;
					}
					if (mresult.isRight() && msg.what == RECOMMEND) {
						new AddRecommendNumDialog(PostDetailActivity.this, R.style.ForumDetailDialog, "+1").show();
					} else {
						// The third toast argument is 1 on success and 0 otherwise.
						MyToast.makeText(PostDetailActivity.this, mresult.getErrstr(), mresult.isRight() ? 1 : 0, 0).show();
					}
				} catch (JSONException e) {
					mresult.printError(TAG + " JSONException: " + e.getMessage());
				}
			}
		};
		// With a missing fid or tid the page shows a toast and stops, without loading anything.
		if (fid == -1 || tid == -1) {
			MyToast.makeText(this, "参数错误", 0, 0).show();
			return;
		}
		// The first time this page opens, it starts a guide page and then stores the flag so the
		// guide is not shown again.
		if (getSharedPreferences("is_first", MODE_PRIVATE).getBoolean("is_first_PostDetailActivity", true)) {
			startActivity(new Intent(this, GuidePostDetailActivity.class));
			getSharedPreferences("is_first", MODE_PRIVATE).edit().putBoolean("is_first_PostDetailActivity", false).commit();
		}
		startProgressDialog(this, null);
		new Thread() {
			@Override
			public void run() {
				Message msg = Message.obtain(handler, DETAIL);
				try {
					API api = new API(PostDetailActivity.this);
					// Both calls run in one thread, and if either throws, obj stays null and the
					// page shows only the network toast.
					msg.obj = new JSONObject[] { api.getPostDetail(fid, tid, isLogin), api.getComment(fid, tid, 1, isLogin) };
				} catch (APIException e) {
					mresult.printError(TAG + " APIException: " + e.getMessage());
				}
				msg.sendToTarget();
			}
		}.start();
	}

	private void showDetail(JSONObject[] json) throws JSONException {
		// json[0] is the detail response and json[1] is the comments response.
		mresult.setError(json[0].getInt("errno"), json[0].getString("errstr"));
		if (!mresult.isRight()) {
			MyToast.makeText(this, mresult.getErrstr(), 0, 0).show();
			return;
		}
		JSONObject data = json[0].getJSONObject("data");
		subject = data.getString("subject");
		threaduid = data.getInt("uid");
		ustars = data.getString("ustars");
		isStore = data.getInt("is_store") == 1;
		tv_post_detail_subject.setText(subject);
		tv_post_detail_info.setText(data.getString("forum_name") + "  " + data.getString("username") + "  " + data.getString("dateline"));
		// Either flag makes the user an editor, and that shows the level-up and take-down buttons.
		boolean isEditor = data.getInt("is_editor") == 1 || data.getInt("is_forum_manage") == 1;
		findViewById(R.id.bt_post_detail_levelup).setVisibility(isEditor ? View.VISIBLE : View.GONE);
		findViewById(R.id.bt_post_detail_down).setVisibility(isEditor ? View.VISIBLE : View.GONE);
		new CnbetaHtmlParser(wv_post_detail, null, data.getString("content"), this, fid, tid).execute();
		// A comments error is skipped without a message, and the body stays on screen.
		if (json[1].getInt("errno") == 0) {
			List<Map<String, Object>> comments = DataDealUtil.JSONArrayToList(this, json[1].getJSONArray("data"));
			lv_post_detail_comments.setAdapter(new PostDetailCommentAdapter(this, comments, fid, tid, threaduid, handler, this, isLogin));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_post_detail_comments:
			Intent intent = new Intent(this, ReplyListActivity.class);
			intent.putExtra("fid", fid);
			intent.putExtra("tid", tid);
			intent.putExtra("threaduid", threaduid);
			// ustars and threaduid come from showDetail, so before the detail arrives they are
			// still at their default values.
			intent.putExtra("ustars", ustars);
			startActivity(intent);
			overridePendingTransition(R.layout.push_left_in, R.layout.push_left_out);
			break;
		case R.id.bt_post_detail_menu:
			// The label follows isStore: "取消收藏" when the post is already collected, "收藏"
			// otherwise.
			menuDialog = new ForumDetailDialog(this, isStore ? "取消收藏" : "收藏", R.style.ForumDetailDialog, menuListener);
			menuDialog.show();
			break;
		case R.id.bt_post_detail_font:
			fontDialog = new ForumDetailDialog(this, "小", "中", "大", R.style.ForumDetailDialog, fontListener);
			fontDialog.show();
			break;
		case R.id.bt_post_detail_recommend:
			request(RECOMMEND);
			break;
		case R.id.bt_post_detail_levelup:
			request(LEVELUP);
			break;
		case R.id.bt_post_detail_down:
			request(DOWN);
			break;
		}
	}

	/** 分享、收藏、举报 */
	private ForumDetailDialog.ForumDetailDialogListener menuListener = new ForumDetailDialog.ForumDetailDialogListener() {
		@Override
		public void onClick(View v) {
			// The menu is dismissed before the chosen action runs.
			menuDialog.dismiss();
			switch (v.getId()) {
			case R.id.id_forum_detail_share:
				mController.setShareContent(subject);
				mController.openShare(PostDetailActivity.this, false);
				break;
			case R.id.id_forum_detail_collect:
				request(COLLECT);
				break;
			case R.id.id_forum_detail_inform:
				informDialog = new InformDialog(PostDetailActivity.this, R.style.ForumDetailDialog, informListener,
						new InformDialog.InformDialogCheckedListener() {
							@Override
							public void onCheckedChanged(RadioGroup group, int checkedId) {
								// informType takes the visible text of the checked radio button.
								informType = ((TextView) group.findViewById(checkedId)).getText().toString();
							}
						});
				informDialog.show();
				break;
			}
		}
	};

	private InformDialog.InformDialogListener informListener = new InformDialog.InformDialogListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.bt_inform_dialog_commit) {
				// request reads informDialog.getContent() at once, so the dialog has to be
				// dismissed after this call and not before.
				request(REPORT);
			}
			informDialog.dismiss();
		}
	};

	/** 字号：小、中、大 */
	private ForumDetailDialog.ForumDetailDialogListener fontListener = new ForumDetailDialog.ForumDetailDialogListener() {
		@Override
		public void onClick(View v) {
			// The font dialog reuses the share and collect ids for its first two buttons: the
			// first sets 85% zoom, the second 100%, and any other button 115%.
			if (v.getId() == R.id.id_forum_detail_share) {
				fontDialog.setSmallerBG();
				wv_post_detail.getSettings().setTextZoom(85);
			} else if (v.getId() == R.id.id_forum_detail_collect) {
				fontDialog.setNormalBG();
				wv_post_detail.getSettings().setTextZoom(100);
			} else {
				fontDialog.setLargerBG();
				wv_post_detail.getSettings().setTextZoom(115);
			}
		}
	};

	/**
	 * 需要登录的操作：收藏/取消收藏、举报、推荐、加精、下架
	 */
	private void request(final int what) {
		// When the user is not logged in, fid and tid are passed to the login flow and nothing is
		// sent.
		if (!isLogin) {
			Bundle bundle = new Bundle();
			bundle.putInt("fid", fid);
			bundle.putInt("tid", tid);
			AppUtils.toLoginActivity(this, TAG, bundle);
			return;
		}
		// The report text is read on the UI thread before the worker starts; informDialog exists
		// because a report can only come from its commit button.
		final String reason = what == REPORT ? informDialog.getContent() : null;
		new Thread() {
			@Override
			public void run() {
				Message msg = Message.obtain(handler, what);
				try {
					API api = new API(PostDetailActivity.this);
					if (what == COLLECT) {
						// isStore is read when the worker runs, and it chooses between uncollect
						// and collect.
						msg.obj = isStore ? api.uncollect(fid, tid) : api.collect(fid, tid);
					} else if (what == REPORT) {
						msg.obj = api.report(fid, tid, reason, informType);
					} else if (what == RECOMMEND) {
						msg.obj = api.recommend(fid, tid);
					} else if (what == LEVELUP) {
						msg.obj = api.levelup(fid, tid);
					} else {
						// Every what that is not handled above falls to this branch, which sends
						// the take-down request.
						msg.obj = api.getDown(fid, tid);
					}
				} catch (APIException e) {
					mresult.printError(TAG + " APIException: " + e.getMessage());
				}
				msg.sendToTarget();
			}
		}.start();
	}
}
