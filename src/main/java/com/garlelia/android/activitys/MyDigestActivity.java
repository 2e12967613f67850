/*
 * Displays a paged list of recommended threads, optionally narrowed to one forum. Loading starts
 * in initViews: loadDigestList checks the network, shows a progress dialog and runs
 * LoadDigestRunnable on a worker thread, and results come back through DigestHandler. onLoadMore
 * runs DigestLoadMoreRunnable the same way. The page counters, hasMore, items and adapter are
 * package-visible fields that the helper classes in this package can read and change. A forum
 * chosen in another screen comes back through onActivityResult, which resets the page to 0 and
 * reloads.
 */
package com.garlelia.android.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import com.garlelia.android.view.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlelia.android.R;
import com.garlelia.android.adapter.MyThreadAdapter;
import com.garlelia.android.app.AppManager;
import com.garlelia.android.util.DensityUtil;
import com.garlelia.android.net.NetworkUtil;
import com.garlelia.android.util.Logger;
import com.garlelia.android.view.MyToast;
import com.garlelia.android.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class MyDigestActivity extends BaseActivity implements XListView.IXListViewListener {

	String uid;
	NetworkUtil network = new NetworkUtil();
	private ImageView footUpImage;
	private ImageView footUpBlueImage;
	private TextView forumText;
	List items;
	MyThreadAdapter adapter;
	int pageIndex = 0;
	int pageSize = 0;
	boolean hasMore = true;
	Handler handler;
	SwipeRefreshLayout swipeRefresh;
	XListView listView;
	int listPosition = 0;
	private Intent intent;
	private ImageView footUnloginImage;
	TextView titleRightText;
	int forumId = 0;
	String forumName = "";
	private final String tag = getClass().getSimpleName();
	ImageView titleRightImage;
	private int lastSelectedIndex = -1;
	private int lastScrollIndex = -1;
	RelativeLayout emptyFootView;

	View.OnClickListener retryListener = new DigestRetryClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppManager.getInstance().addActivity(this);

		setContentView(R.layout.activity_my_thread);
		initToolbar();
		intent = getIntent();
		initViews();
		// Runs after initViews because it needs the footer views found there; by this point
		// initViews has already started the first load using the fid read from the intent.
		applyForumFilter(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result code equal to the activity_my_forum layout id applies the returned forum.
		// pageIndex goes back to 0 so the reload starts from the first page.
		if (resultCode == R.layout.activity_my_forum) {
			applyForumFilter(data);
			pageIndex = 0;
			loadDigestList();
		}
	}

	/**
	 * Copies fid and forumName from data, then shows the blue footer arrow when a forum name is
	 * set and the plain arrow when it is empty.
	 */
	private void applyForumFilter(Intent data) {
		forumId = data.getIntExtra("fid", 0);
		forumName = data.getStringExtra("forumName");

		if (!forumName.equals("")) {
			footUpBlueImage.setVisibility(View.VISIBLE);
			footUpImage.setVisibility(View.GONE);

		} else {
			footUpBlueImage.setVisibility(View.GONE);
			footUpImage.setVisibility(View.VISIBLE);
		}
		forumText.setText("按精选社查看");
		// Width is 15 dp per character plus 8. The text was just set to six characters, so the box
		// is 6 × 15 + 8 = 98 dp wide by 36 dp high, converted to pixels by DensityUtil.
		footUnloginImage.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dipToPx(MyDigestActivity.this, forumText.length() * 15 + 8),
                DensityUtil.dipToPx(MyDigestActivity.this, 36.0f)));//1次字与x像素符号的关系
	}

	private void initViews() {
		listView = (XListView) findViewById(R.id.xlv_my_thread_list);
		initEmptyViews();

		footUpImage = (ImageView) findViewById(R.id.iv_my_thread_foot_up);
		footUpBlueImage = (ImageView) findViewById(R.id.iv_my_thread_foot_up_blue);
		forumText = (TextView) findViewById(R.id.tv_my_thread_foot_forum);
		footUnloginImage = (ImageView) findViewById(R.id.iv_mythread_unlogin_footview_m);

		titleRightText = (TextView) findViewById(R.id.tv_my_thread_title_right);
		titleRightImage = (ImageView) findViewById(R.id.iv_my_thread_title_right);
		titleRightText.setOnClickListener(new DigestTitleRightClickListener(this));
		titleRightImage.setLayoutParams(new RelativeLayout.LayoutParams(DensityUtil.dipToPx(MyDigestActivity.this, 56.0f),
                DensityUtil.dipToPx(MyDigestActivity.this, 24.0f)));
		emptyFootView = (RelativeLayout) findViewById(R.id.rl_mythread_unlogin_foot_view);
		emptyFootView.setOnClickListener(new DigestFootClickListener(this));

		uid = intent.getStringExtra("uid");
		forumId = intent.getIntExtra("fid", 0);
		// Without a uid the title becomes 推荐; with one, the existing title is kept.
		if (uid == null) {
			setTitleText("推荐");
		}

		swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.srl_my_thread_page_refresh);
        swipeRefresh.setColorSchemeResources(R.color.newblue, R.color.System_text_red2, R.color.System_content_text_gray, R.color.manager);
		swipeRefresh.setOnRefreshListener(new DigestRefreshListener(this));

		// Pull-to-refresh on the list is off because swipeRefresh handles refreshing; pull-to-load
		// stays on and calls onLoadMore.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);

		// The handler is created before the first load is started on the next line.
		handler = new DigestHandler(this);
		loadDigestList();

		listView.setOnItemClickListener(new DigestItemClickListener(this));
	}

	final void loadDigestList() {
		// When offline, shows a toast, switches to the error view and returns without starting a
		// loader.
		if (!network.isNetworkAvailable(MyDigestActivity.this)) {
			Logger.log(tag, "检查网络 网路不给力...");
            MyToast.makeText(MyDigestActivity.this, "网络不给力", 0, 0).show();
			showNetworkError();
			return;
		}
		startProgressDialog(MyDigestActivity.this, "");
		emptyView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		new Thread(new LoadDigestRunnable(this)).start();

	}

	/**
	 * Replaces the list with the error empty state, empties the adapter and makes the title, text
	 * and icon all call retryListener.
	 */
	final void showNetworkError() {
		setEmptyView("网络不给力", "点击刷新", R.drawable.internet_e_wrong);
		emptyView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		resetList();
		titleView.setOnClickListener(retryListener);
		contentView.setOnClickListener(retryListener);
		iconView.setOnClickListener(retryListener);
	}

	private void initEmptyViews() {
		emptyView = (RelativeLayout) findViewById(R.id.empty_view);
		iconView = (ImageView) findViewById(R.id.icon);
		titleView = (TextView) findViewById(R.id.title);
		contentView = (TextView) findViewById(R.id.content);
	}
	
    @Override
    public void setEmptyView(String title, String content, int iconResource) {
        // An empty title or content, or an icon id of 0, leaves that part of the empty view as it
        // was, so a caller can change one part alone.
        if(!title.equals("")) {
        	titleView.setText(title);
        }
        if(!content.equals("")) {
        	this.contentView.setText(content);
        }
        if(iconResource != 0) {
        	iconView.setBackgroundResource(iconResource);
        }

    }

	/**
	 * Builds a new empty list and a new adapter over it and attaches both, so nothing from the
	 * previous load stays on screen.
	 */
	final void resetList() {
		items = null;
		items = new ArrayList<>();
		adapter = null;
		adapter = new MyThreadAdapter(MyDigestActivity.this, items);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Paging runs off the main thread in DigestLoadMoreRunnable.
		new Thread(new DigestLoadMoreRunnable(this)).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stores -1 under "scrolledX" in sp when the screen is destroyed.
		sp.edit().putInt("scrolledX", -1).commit();
	}

}
