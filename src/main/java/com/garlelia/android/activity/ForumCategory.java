/*
 * Browses community forums in two panes, with categories in the left ListView and topics in the
 * right XListView. initState resets the stored selected name to "推荐" and creates a
 * CategoryHandler. It then starts CategoryLoadThread and, through loadRoot, CategoryListThread.
 * onDataLoaded replaces the topic list for page 1 and appends for later pages. onLoadMore bumps
 * pageNo and picks a loader by loadMode. The back key either reloads the chosen forum and restarts
 * the category load, or closes the screen.
 */
package com.garlelia.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.garlelia.android.R;
import com.garlelia.android.adapter.ForumCategoryAdapter;
import com.garlelia.android.adapter.ForumTopicAdapter;
import com.garlelia.android.activitys.BaseActivity;
import com.garlelia.android.app.AppManager;
import com.garlelia.android.net.NetworkUtil;
import com.garlelia.android.util.ForumJsonParser;
import com.garlelia.android.view.MyToast;
import com.garlelia.android.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 社区分类
 * 
 */
public class ForumCategory extends BaseActivity implements XListView.IXListViewListener {
	final String tag = this.getClass().getSimpleName();
	ListView leftList;
	XListView rightList;
	Handler handler;
	private LinearLayout emptyLayout;// 社区帖子数据为空的显示
	public NetworkUtil util = new NetworkUtil();
	int categoryId = 0;
	int selectedForumId;
	ForumCategoryAdapter forumAdapter;
	ForumTopicAdapter topicAdapter;
	boolean loading = false;
	String selectedName;
	private TextView hintView;
	YoYo.YoYoString animator;
	private TextView selectedTwoNameView;
	RelativeLayout selectedTwoLayout;
	boolean backPressed = false;
	private List dataList = null; // 数据列表
	int selectedId = -1;
	TextView backView;
	int loadMode = 0; // 0 加载根分类 1 加载论坛 其他按选中分类加载
	/**
	 * Starts at 1 and is incremented before each load-more request.
	 */
	int pageNo = 1;
	int pageCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_forum_category);

		initTitleBar();

		initViews();

		initState();
	}

	private void initViews() {
		leftList = (ListView) findViewById(R.id.lv_forum_category_left_list);
		hintView = (TextView) findViewById(R.id.hint);
		backView = (TextView) findViewById(R.id.tv_forum_category_left_back);

		selectedTwoLayout = (RelativeLayout) findViewById(R.id.rl_forum_category_left_selected_two_name);
		selectedTwoNameView = (TextView) findViewById(R.id.tv_forum_category_left_selected_two_name);
		rightList = (XListView) findViewById(R.id.lv_forum_category_right_list);
		emptyLayout = (LinearLayout) findViewById(R.id.empty);

		rightList.setPullLoadEnable(true);
		rightList.setPullRefreshEnable(false);
		rightList.setXListViewListener(this);

		hintView.setOnClickListener(new BackClickListener(this));
	}

	private void initState() {
		// showCategory reads this name for its label, and onDestroy writes the same default back.
		sp.edit().putString("ForumCategorySelectedName", "推荐").commit();

		initHandler();
		startThread();
		loadRoot();
	}

	private void initHandler() {
		handler = new CategoryHandler(this);
	}

	/**
	 * Installs a new adapter over rootList, with selectedPos and name marking the selection, and
	 * shows the back and selected-name views. It plays the same bounce on them and on the list,
	 * and animator ends up holding the list's animation.
	 */
	protected void showCategory(List rootList, int selectedPos, String name) {
		selectedTwoNameView.setText(sp.getString("ForumCategorySelectedName", "推荐"));
		selectedTwoLayout.setOnClickListener(new SelectedNameClickListener(this));
		backView.setOnClickListener(new SelectedNameClickListener(this));

		forumAdapter = new ForumCategoryAdapter(ForumCategory.this, rootList, selectedPos, name);
		leftList.setAdapter(forumAdapter);
		leftList.setOnItemClickListener(new CategoryItemClickListener(this));
		backView.setVisibility(View.VISIBLE);
		selectedTwoLayout.setVisibility(View.VISIBLE);
		animator = YoYo.with(Techniques.BounceInUp).duration(500L).playOn(backView);
		animator = YoYo.with(Techniques.BounceInUp).duration(500L).playOn(selectedTwoLayout);

		animator = YoYo.with(Techniques.BounceInUp).duration(500L).playOn(leftList);
	}

	final void startThread() {
		new Thread(new CategoryLoadThread(this)).start();
	}

	/**
	 * Each loader opens the progress dialog on the calling thread before starting its worker,
	 * keeping the work itself off that thread.
	 */
	public void loadRoot() {
		startProgressDialog(this, "");

		new Thread(new CategoryListThread(this)).start();
	}

	public void loadForums() {
		startProgressDialog(this, "");
		new Thread(new CategoryForumThread(this)).start();
	}

	public void loadTopics(int forumId) {
		startProgressDialog(this, "");
		new Thread(new CategoryPageThread(this, forumId)).start();
	}

	/**
	 * 加载精选帖子
	 */
	final void loadCategories() {
		// When offline, an empty topic adapter is built instead of starting CategoryTopicThread.
		if (!util.isNetworkAvailable(this)) {
			topicAdapter = new ForumTopicAdapter(ForumCategory.this, imageLoader);
			topicAdapter.setList(new ArrayList());
			topicAdapter.notifyDataSetChanged();
		} else {
			new Thread(new CategoryTopicThread(this)).start();
		}
	}

	/**
	 * Page 1 rebuilds dataList and a fresh adapter and sets the empty view. A later page appends,
	 * so page 1 must have arrived first or dataList is still null. For example, page 2 with 10
	 * rows on top of 20 gives 30 items, and only this branch stops the load-more and refresh
	 * indicators. Pages below 1 are ignored.
	 */
	public void onDataLoaded(int page, JSONArray rows, boolean finished) {
		if (page == 1) {
			Log.i(tag, "加载page==1精选社数据");
			rightList.setEmptyView(emptyLayout);
			dataList = ForumJsonParser.parse(this, rows);
			topicAdapter = new ForumTopicAdapter(ForumCategory.this, imageLoader);
			topicAdapter.setList(dataList);
			rightList.setAdapter(topicAdapter);
			topicAdapter.notifyDataSetChanged();
		} else if (page > 1) {
			List tempData = ForumJsonParser.parse(this, rows);
			dataList.addAll(tempData);
			topicAdapter.notifyDataSetChanged();

			rightList.stopLoadMore();
			rightList.stopRefresh();
		}
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// With categoryId 0, load-more just ends. Otherwise, when online, pageNo grows by one, and
		// loadMode 0, 1 or anything else reloads roots, forums or the topics of selectedId.
		if (categoryId == 0) {
			rightList.stopLoadMore();
		} else {
			if (!util.isNetworkAvailable(this)) {
				MyToast.makeText(this, "网络不给力", Toast.LENGTH_SHORT, 0).show();
				rightList.stopLoadMore();
				return;
			}
			pageNo++;
			if (loadMode == 0) {
				loadRoot();
			} else if (loadMode == 1) {
				loadForums();
			} else {
				loadTopics(selectedId);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		sp.edit().putString("ForumCategorySelectedName", "推荐").commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Both views are visible once a category is shown. Back then reloads the topics of
			// selectedForumId only when it differs from selectedId, marks backPressed and restarts
			// CategoryLoadThread instead of leaving.
			if (backView.isShown() && selectedTwoLayout.isShown()) {

				if (selectedId != selectedForumId) {
					pageCount = 0;
					loadTopics(selectedForumId);
				}

				backPressed = true;
				startThread();
			} else {
				finish();
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		// result stays false for the back key in both branches.
		return result;
	}
}
