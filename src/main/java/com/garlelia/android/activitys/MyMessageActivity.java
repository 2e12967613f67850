/*
 * Shows a paged list of threads, titled TA的文章 when a uid is passed and 话题 otherwise. initViews
 * finds the views, hides the title-bar extras, sets up refresh and paging, creates MessageHandler
 * and starts the first load. loadMessages checks the network, shows a progress dialog and runs
 * LoadMessagesRunnable on a worker thread; onLoadMore does the same with MessageLoadMoreRunnable.
 * A forum chosen in another screen arrives through onActivityResult, which updates the footer and
 * reloads from page 0.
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

public class MyMessageActivity extends BaseActivity implements XListView.IXListViewListener {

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
    private Intent intent;
    private ImageView footUnloginImage;
    private TextView titleRightText;
    int forumId = 0;
    String forumName = "";
    private final String tag = getClass().getSimpleName();
    private ImageView titleRightImage;
    private int lastSelectedIndex = -1;
    private int lastScrollIndex = -1;
    RelativeLayout emptyFootView;

    View.OnClickListener retryListener = new MessageRetryClickListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppManager.getInstance().addActivity(this);

        setContentView(R.layout.activity_my_thread);
        initToolbar();
        intent = getIntent();
        initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code equal to the activity_my_forum layout id is treated as a forum
        // choice; any other result is ignored.
        if (resultCode == R.layout.activity_my_forum) {
            forumId = data.getIntExtra("fid", 0);
            forumName = data.getStringExtra("forumName");
            // The blue footer arrow marks that a forum is selected; an empty name restores the
            // plain arrow.
            if (!forumName.equals("")) {
                footUpBlueImage.setVisibility(View.VISIBLE);
                footUpImage.setVisibility(View.GONE);

            } else {
                footUpBlueImage.setVisibility(View.GONE);
                footUpImage.setVisibility(View.VISIBLE);
            }
            forumText.setText("按精选社查看");
            // Footer width is 15 dp per character plus 8, so the six-character label just set
            // gives a 98 × 36 dp box.
            footUnloginImage.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dipToPx(MyMessageActivity.this, forumText.length() * 15 + 8),
                    DensityUtil.dipToPx(MyMessageActivity.this, 36.0f)));//1次字与x像素符号的关系
            // Restarts paging so the filtered list begins at the first page.
            pageIndex = 0;
            loadMessages();
        }
    }

    private void initViews() {
        listView = (XListView) findViewById(R.id.xlv_my_thread_list);
        initEmptyViews();

        footUpImage = (ImageView) findViewById(R.id.iv_my_thread_foot_up);
        titleRightImage = (ImageView) findViewById(R.id.iv_my_thread_title_right);
        footUpBlueImage = (ImageView) findViewById(R.id.iv_my_thread_foot_up_blue);
        forumText = (TextView) findViewById(R.id.tv_my_thread_foot_forum);
        footUnloginImage = (ImageView) findViewById(R.id.iv_mythread_unlogin_footview_m);
        // Uses the same width rule, here based on whatever text forumText holds from the layout
        // before any forum is chosen.
        footUnloginImage.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dipToPx(MyMessageActivity.this, forumText.length() * 15 + 8),
                DensityUtil.dipToPx(MyMessageActivity.this, 36.0f)));//1次字与x像素符号的关系
        titleRightText = (TextView) findViewById(R.id.tv_my_thread_title_right);
        // Both title-bar extras are hidden, so this screen has no right-side action.
        titleRightText.setVisibility(View.GONE);
        titleRightImage.setVisibility(View.GONE);

        emptyFootView = (RelativeLayout) findViewById(R.id.rl_mythread_unlogin_foot_view);
        // The footer reuses the digest screen's click listener class.
        emptyFootView.setOnClickListener(new DigestFootClickListener(this));

        uid = intent.getStringExtra("uid");
        forumId = intent.getIntExtra("fid", 0);
        // A uid means another user's articles are shown; without one the screen shows topics.
        if (uid != null) {
            setTitleText("TA的文章");
        } else {
            setTitleText("话题");
        }

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.srl_my_thread_page_refresh);
        swipeRefresh.setColorSchemeResources(R.color.newblue, R.color.System_text_red2, R.color.System_content_text_gray, R.color.manager);
        swipeRefresh.setOnRefreshListener(new MessageRefreshListener(this));

        // Pull-to-refresh on the list is off because swipeRefresh handles refreshing; pull-to-load
        // stays on and calls onLoadMore.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);

        // The handler is created before the first load is started on the next line.
        handler = new MessageHandler(this);

        loadMessages();
    }

    /**
     * Replaces the list with the error empty state, empties the adapter and routes taps on the
     * title, text and icon to retryListener.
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
    public void setEmptyView(String title, String content, int iconRes) {
        if(!title.equals("")) {
        	titleView.setText(title);
        }
        if(!content.equals("")) {
        	this.contentView.setText(content);
        }
        if(iconRes != 0) {
        	iconView.setBackgroundResource(iconRes);
        }
    }

    /**
     * Attaches a fresh empty list and adapter, so nothing from the previous load stays visible.
     */
    final void resetList() {
        items = null;
        items = new ArrayList<>();
        adapter = null;
        adapter = new MyThreadAdapter(MyMessageActivity.this, items);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    final void loadMessages() {
        // When offline, shows a toast, switches to the error view and returns without starting a
        // loader.
        if (!network.isNetworkAvailable(MyMessageActivity.this)) {
        	Logger.log(tag, "检查网络 网路不给力...11111111111");
            MyToast.makeText(MyMessageActivity.this, "网络不给力", 0, 0).show();
            showNetworkError();
            return;
        }
        // The progress dialog is shown before the worker thread starts.
        startProgressDialog(MyMessageActivity.this, "");
        new Thread(new LoadMessagesRunnable(this)).start();

    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // Paging runs off the main thread in MessageLoadMoreRunnable.
        new Thread(new MessageLoadMoreRunnable(this)).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stores -1 under "scrolledX" in sp when the screen is destroyed.
        sp.edit().putInt("scrolledX", -1).commit();
    }
}
