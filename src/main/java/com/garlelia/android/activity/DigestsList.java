/*
 * Shows one of three lists picked by the "type" extra: "digest" for a recommended article,
 * "superuser", and anything else for a topic's participants. initData sets the title and ids and
 * prepares the XListView. initHandler creates a DigestsHandler, and loadData starts a
 * DigestsLoadThread on a new thread; onLoadMore runs loadData again.
 */
package com.garlelia.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.garlelia.android.R;
import com.garlelia.android.activitys.BaseActivity;
import com.garlelia.android.app.AppManager;
import com.garlelia.android.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面：推荐列表
 * 
 */
public class DigestsList extends BaseActivity implements XListView.IXListViewListener {
	String type;
	private Intent intent;
	int forumId;
	int topicId;
	int page = 0;
	Handler handler;
	int digestTid;// 文章推荐
	int topicIdValue;
	String forumName;
	boolean isForumManager;
	DigestsAdapter adapter;
	List dataList;
	XListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_digests_list);

		initData();
		initHandler();
		loadData();
	}

	private void loadData() {
		new Thread(new DigestsLoadThread(this)).start();
	}

	private void initHandler() {
		handler = new DigestsHandler(this);

	}

	/**
	 * 读取参数并初始化列表
	 */
	private void initData() {
		initTitleBar();

		intent = getIntent();
		type = intent.getStringExtra("type");

		// The type extra must be present, since equals is called on it directly.
		if (type.equals("digest")) {
			setTitleText(intent.getIntExtra("digests", 0) + "人推荐过");
			digestTid = intent.getIntExtra("tid", -1);
		} else if (type.equals("superuser")) {
			// A posts count of 0 shows the bare label; 5 shows "5位牛人".
			if (intent.getIntExtra("posts", 0) == 0) {
				setTitleText("牛人");
			} else {
				setTitleText(intent.getIntExtra("posts", 0) + "位牛人");
			}
			forumName = intent.getStringExtra("forumName");
			isForumManager = intent.getBooleanExtra("isforummanager", false);
		} else {
			topicIdValue = intent.getIntExtra("topicid", -1);
			setTitleText(intent.getIntExtra("posts", 0) + "人参与此话题");
		}
		forumId = intent.getIntExtra("fid", -1);
		dataList = new ArrayList();
		listView = (XListView) findViewById(R.id.lv_digests_list);
		// Both pull gestures are disabled, so the list starts with no refresh or load-more
		// trigger.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		loadData();
	}
}
