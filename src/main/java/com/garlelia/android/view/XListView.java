/*
 * List with a fixed header row and a footer row that drive pull-to-refresh and load-more, reported
 * through IXListViewListener. The refreshing and loading flags block repeat calls until the owner
 * calls stopRefresh or stopLoadMore, which also reset the labels. Loading starts when the footer
 * is clicked or an upward drag ends with the list's end in view.
 */
package com.garlelia.android.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新、上拉（或点击底部）加载更多的列表。列表总有一个头部行，条目位置从 1 开始
 */
public class XListView extends ListView {
	/** 拉动多少像素后松开触发 */
	private static final int PULL_DISTANCE = 60;

	/** 下拉刷新与加载更多的回调 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener listener;
	private TextView headerView;
	private TextView footerView;
	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable = true;
	private boolean refreshing;
	private boolean loading;
	private String lastUpdateTime;
	private float downY;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headerView = new TextView(context);
		headerView.setText("下拉刷新");
		// Added as a non-selectable header, so adapter items start at position 1.
		addHeaderView(headerView, null, false);
		footerView = new TextView(context);
		footerView.setText("查看更多");
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footerView, null, false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		headerView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/** 可在工作线程中调用：显示的改变交给主线程 */
	public void setPullLoadEnable(final boolean enable) {
		pullLoadEnable = enable;
		// Off the main thread the flag is stored at once, and the visibility change is reposted to
		// the main looper.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					setPullLoadEnable(enable);
				}
			});
			return;
		}
		footerView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			// Only a refresh that was running records the stamp, in yyyy-MM-dd HH:mm form.
			lastUpdateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
			headerView.setText("下拉刷新");
		}
	}

	public void stopLoadMore() {
		if (loading) {
			loading = false;
			footerView.setText("查看更多");
		}
	}

	public String getLastUpdateTime() {
		return lastUpdateTime;
	}

	private void startLoadMore() {
		// Needs loading enabled, no load already running and a listener; loading stays true until
		// stopLoadMore.
		if (pullLoadEnable && !loading && listener != null) {
			loading = true;
			footerView.setText("正在加载...");
			listener.onLoadMore();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			float dy = ev.getY() - downY;
			// A downward drag of more than 60 px, ending with the first row in view, starts a
			// refresh.
			if (dy > PULL_DISTANCE && getFirstVisiblePosition() == 0 && pullRefreshEnable && !refreshing && listener != null) {
				refreshing = true;
				headerView.setText("正在刷新...");
				listener.onRefresh();
			} else if (dy < -PULL_DISTANCE && getLastVisiblePosition() >= getCount() - 1) {
				startLoadMore();
			}
		}
		// The event always goes on to ListView, so scrolling and clicks keep working.
		return super.dispatchTouchEvent(ev);
	}
}
