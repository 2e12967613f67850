/*
 * Shows one of two statistics screens for a forum, chosen by the boolean "type" extra: a manager
 * summary with a list, or an editor's upgrade progress with clickable thread entries. Each branch
 * finds its views and installs the matching Handler into the shared handler field before it starts
 * loading. That order matters because requestProgressData posts any cached JSON to that handler,
 * and a background runnable then fetches fresh data. A per-day SharedPreferences counter records
 * whether the screen was already opened today, and the answer is kept in alreadyVisited.
 */
package com.garlelia.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlelia.android.R;
import com.garlelia.android.activitys.BaseActivity;
import com.garlelia.android.app.AppManager;
import com.garlelia.android.view.ThreadSuccessDialog;
import com.garlelia.android.util.CommentCache;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("CutPasteId")
public class UpgradeProgress extends BaseActivity {

	private RelativeLayout footView;
	private boolean alreadyVisited;
	private View rootView;
	TextView readyNumView;
	TextView successRateView;
	ImageView blueView;
	ImageView redView;
	TextView upgradeView;
	TextView usernameView;
	ImageView levelView;
	TextView indexView;
	TextView threadView;
	TextView managerGoodNumView;
	ImageView avatarView;
	TextView managerThreadNumView;
	TextView managerEditorNumView;
	ThreadSuccessDialog loadingDialog;
	TextView readyView;
	int forumId;
	ListView listView;
	private SharedPreferences prefs;
	private TextView exitForumView;
	Handler handler;
	Intent intent;
	String forumName;

	private ImageView footImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppManager.getInstance().addActivity(this);

		// The result is discarded, but the call still does the daily bookkeeping on its own
		// preferences file and leaves prefs pointing there until a branch below calls it again.
		isAlreadyVisitedToday("");

		intent = getIntent();
		// A missing "fid" gives -1, and that value is then used as the forum id in the cache
		// lookup.
		forumId = intent.getIntExtra("fid", -1);
		forumName = intent.getStringExtra("forumName");

		// True selects the manager layout and handler; false, or a missing extra, selects the
		// editor ones.
		boolean isManager = intent.getBooleanExtra("type", false);

		if (isManager) {
			setContentView(R.layout.activity_upgrade_progress_manager);
			((TextView) findViewById(R.id.textview)).setText("精选社数据统计");

			alreadyVisited = isAlreadyVisitedToday("Manager");

			// The handler must be set before loadManagerData, because requestProgressData calls
			// handler.obtainMessage() and would throw on a null handler.
			initManagerViews();
			initManagerHandler();
			loadManagerData();
		} else {
			rootView = LayoutInflater.from(this).inflate(
					R.layout.activity_upgrade_progress, null);
			setContentView(rootView);
			((TextView) findViewById(R.id.textview)).setText("我的升级进度");

			alreadyVisited = isAlreadyVisitedToday("Editor");

			// The same order rule applies here: initEditorHandler has to run before
			// initEditorEvents, which calls requestProgressData.
			initEditorViews();
			initEditorHandler();
			initEditorEvents();
		}
	}

	/**
	 * Returns whether a visit was already recorded today in the preferences file named by
	 * namePostfix, and records one if not. Keys are today's date as yyyy-MM-dd. On the first call
	 * of a day the file is cleared, which drops earlier days' keys, then today's key is set to 1
	 * and false is returned. A second call on the same day reads 1 and returns true. The call also
	 * leaves prefs pointing at that file.
	 */
	private boolean isAlreadyVisitedToday(String namePostfix) {
		boolean isAlreadyVisited = false;
		prefs = getSharedPreferences(namePostfix, MODE_PRIVATE);

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

		// An absent key reads as 0, which is the first-visit case.
		int isVisited = prefs.getInt(format.format(new Date()), 0);
		if (isVisited == 0) {

			prefs.edit().clear().commit();

			isAlreadyVisited = false;

			isVisited++;

			prefs.edit().putInt(format.format(new Date()), isVisited).commit();

		} else {
			isAlreadyVisited = true;
		}
		return isAlreadyVisited;
	}

	private void initEditorEvents() {
		exitForumView.setOnClickListener(new ExitForumClickListener(this));

		requestProgressData();

		new Thread(new LoadEditorDataRunnable(this)).start();

	}

	@SuppressLint("HandlerLeak")
	private void initEditorHandler() {
		handler = new EditorHandler(this);

	}

	private void loadManagerData() {
		requestProgressData();
		new Thread(new LoadManagerDataRunnable(this)).start();
	}

	/**
	 * Sends the cached JSON for this user and forum, if any, to handler as what=1, arg1=1, with
	 * the "data" object in obj. With no cache nothing is sent. If the text is not JSON or has no
	 * "data" object, the exception is printed and no message goes out.
	 */
	private void requestProgressData() {
		String uid = account.getUid();
		String cache = CommentCache.getJson(UpgradeProgress.this, uid, forumId);
		if (cache != null) {
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(cache);
				Message message = handler.obtainMessage();
				message.arg1 = 1;
				message.obj = jsonObject.getJSONObject("data");
				message.what = 1;
				message.sendToTarget();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private void initManagerHandler() {
		handler = new ManagerHandler(this);
	}

	@SuppressLint("CutPasteId")
	// 初始化淳编组件
	private void initEditorViews() {

		avatarView = (ImageView) findViewById(R.id.iv_upgrade_progress_avatar);
		levelView = (ImageView) findViewById(R.id.iv_upgrade_progress_level);
		blueView = (ImageView) findViewById(R.id.iv_upgrade_progress_blue);
		redView = (ImageView) findViewById(R.id.iv_upgrade_progress_red);
		usernameView = (TextView) findViewById(R.id.tv_upgrade_progress_username);
		upgradeView = (TextView) findViewById(R.id.tv_upgrade_progress_upgrade);
		indexView = (TextView) findViewById(R.id.tv_upgrade_progress_index);
		readyNumView = (TextView) findViewById(R.id.tv_upgrade_progress_ready_num);
		successRateView = (TextView) findViewById(R.id.tv_upgrade_progress_success_rate);
		readyView = (TextView) findViewById(R.id.tv_upgrade_progress_ready);
		threadView = (TextView) findViewById(R.id.tv_upgrade_progress_thread);

		exitForumView = (TextView) findViewById(R.id.tv_upgrade_progress_exit_forum);

		footView = (RelativeLayout) findViewById(R.id.rl_upgrade_progress_foot_view);
		footView.setOnClickListener(new FootClickListener(this));

		threadView.setOnClickListener(new ThreadClickListener(this));
		readyView.setOnClickListener(new ThreadClickListener(this));
	}

	private void initManagerViews() {
		managerEditorNumView = (TextView) findViewById(R.id.tv_upgrade_progress_manager_editor_num);
		managerThreadNumView = (TextView) findViewById(R.id.tv_upgrade_progress_manager_thread_num);
		managerGoodNumView = (TextView) findViewById(R.id.tv_upgrade_progress_manager_good_num);

		listView = (ListView) findViewById(R.id.lv_upgrade_progress_list);

		footImage = (ImageView) findViewById(R.id.iv_myforum_unlogin_footview_m);

		footImage.setOnClickListener(new FootClickListener(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog may never have been created, hence the null check; dismissing it here stops
		// it from outliving the activity's window.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

}
