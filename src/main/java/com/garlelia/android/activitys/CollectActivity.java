/*
 * Lists the user's collected posts in a paged, pull-to-refresh XListView. On first load, cached
 * JSON from TextCacheUtil is shown at once. A worker thread then fetches the next page through
 * API.myCollect. The main-thread handler either replaces the whole list (arg1 1) or appends a page
 * (arg1 2). onRefresh and onLoadMore set the isRefresh and isLoadMore flags. These flags choose
 * which loading indicator is stopped and which arg1 the worker sends. page and maxPage are shared
 * between the worker and the main thread. Each fresh first-page response overwrites the cache.
 */
package com.garlelia.android.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.garlelia.android.R;
import com.garlelia.android.adapter.CollectAdapter;
import com.garlelia.android.appwidget.API;
import com.garlelia.android.appwidget.APIException;
import com.garlelia.android.bean.Mresult;
import com.garlelia.android.utils.AppUtils;
import com.garlelia.android.utils.DataDealUtil;
import com.garlelia.android.utils.TextCacheUtil;
import com.garlelia.android.view.MyToast;
import com.garlelia.android.view.XListView;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectActivity extends FatherActivity implements
		XListView.IXListViewListener {
	private XListView collectList;
	private CollectAdapter adapter;
	private List<Map<String, Object>> list;
	private Handler handler;
	private Mresult mresult = new Mresult();
	private final String TAG = this.getClass().getSimpleName();
	/**
	 * Last page requested. It is pre-incremented before each request, so the first fetch asks for
	 * page 1. onRefresh resets it to 0, and a failed load-more decrements it.
	 */
	private int page = 0;
	/**
	 * Taken from the server's "max_page" on each successful response; paging stops when page
	 * reaches it.
	 */
	private int maxPage = 0;
	private boolean isRefresh = false;
	private boolean isLoadMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect);
		setTitleBar();
		init();
	}

	@SuppressLint("HandlerLeak")
	private void init() {
		collectList = (XListView) findViewById(R.id.lv_collect_list);
		addEmptyView(this, collectList, " ");
		collectList.setPullRefreshEnable(true);
		collectList.setPullLoadEnable(true);
		collectList.setXListViewListener(this);

		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {

				super.handleMessage(msg);

				if (msg.what == 1) {

					// The first load uses the progress dialog; a refresh uses the list's pull
					// indicator instead.
					if (!isRefresh) {
						stopProgressDialog();
					} else {
						collectList.stopRefresh();
						isRefresh = false;
					}

					if (mresult.isRight()) {
						if (msg.arg1 == 1) {
							JSONArray jsonArray = (JSONArray) msg.obj;
							// Replaces the list outright and builds a new adapter; used for cached
							// data, first load and refresh.
							list = DataDealUtil.JSONArrayToList(
									CollectActivity.this, jsonArray);

							adapter = new CollectAdapter(CollectActivity.this,
									list);

							collectList.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							// Example: with max_page 3, the third successful fetch leaves page at
							// 3, so pull-to-load is disabled.
							if (maxPage == page) {
								collectList.setPullLoadEnable(false);// 禁止加载更多
							} else {
								collectList.setPullLoadEnable(true);
							}
						}
						// Load-more result: the new page's rows are appended to the existing list.
						if (msg.arg1 == 2) {
							isLoadMore = false;
							collectList.stopLoadMore();
							if (maxPage == page) {
								collectList.setPullLoadEnable(false);// 禁止加载更多
							}
							JSONArray jsonArray = (JSONArray) msg.obj;
							List<Map<String, Object>> temp = DataDealUtil
									.JSONArrayToList(CollectActivity.this,
											jsonArray);
							list.addAll(temp);// 将加载更多得到的数据加到列表里
							adapter.setData(list);
							adapter.notifyDataSetChanged();
						}
					} else if (isLoadMore) {
						isLoadMore = false;
						collectList.stopLoadMore();
						page--;
					}
				}
			};
		};

		getData();
		collectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// fid and tid are read from TextViews in the row layout; Integer.parseInt throws
				// if their text is not an integer.
				TextView tv_fid = (TextView) view.findViewById(R.id.fid);
				TextView tv_tid = (TextView) view.findViewById(R.id.tid);

				Intent intent = new Intent(CollectActivity.this,
						PostDetailActivity.class);
				intent.putExtra("fid", Integer
						.parseInt(tv_fid.getText().toString()));
				intent.putExtra("tid", Integer
						.parseInt(tv_tid.getText().toString()));
				startActivity(intent);
				overridePendingTransition(R.layout.push_left_in,
						R.layout.push_left_out);
			}
		});
	}

	/** 定义获取帖子列表数据的方法 */
	private void getData() {
		// The cache is shown only on the initial load, never on refresh or load-more.
		if (!isRefresh && !isLoadMore) {// 如果是第一次加载
			String s = TextCacheUtil.readCollect(this);
			if (s != null) {
				try {
					JSONObject jsonObject = new JSONObject(s);
					Message msg = handler.obtainMessage();
					msg.arg1 = 1;
					msg.obj = jsonObject.getJSONObject("data").getJSONArray(
							"my_store_list");
					msg.what = 1;
					msg.sendToTarget();
					// Runs on the main thread before the queued message is handled, so the handler
					// reads errno 0 for the cached data rather than an earlier state.
					mresult.setErrno(0);
				} catch (JSONException e) {
					AppUtils.logInfo(TAG, e.getMessage());
					e.printStackTrace();
				}
			}
		}
		// When offline, no request is made and no message is sent.
		if (!mresult.checkNetState(this)) {// 如果网络连接错误
			AppUtils.logInfo(TAG, "检查网络 网路不给力...11111111111");
			MyToast.makeText(this, "网络不给力", 1, 0).show();
		} else {// 如果网络连接正常
			// 第一次加载时显示dialog
			if (!(isRefresh || isLoadMore))
				startProgressDialog(this, "数据加载中");
			new Thread(new Runnable() {
				public void run() {
					Message msg = handler.obtainMessage(); // 利用消息处理机制，保证保证UI的正常更新

					try {
						API api = new API(CollectActivity.this);

						// The increment happens on the worker thread before the call, so the page
						// number is advanced even if the request fails.
						JSONObject rs = api.myCollect(++page);

						try {

							mresult.setError(rs.getInt("errno"),
									rs.getString("errstr"));

							if (!(mresult.isRight())) {
								mresult.printError("我的精选社  数据错误");

							} else {
								maxPage = rs.getJSONObject("data").getInt(
										"max_page");
								msg.obj = rs.getJSONObject("data")
										.getJSONArray("my_store_list");

								// Only first-load and refresh responses are written, so the cache
								// always holds page 1.
								if (!isLoadMore) {
									msg.arg1 = 1;
									// 写入缓存文件
									TextCacheUtil.writeCollect(rs.toString());
								} else {
									msg.arg1 = 2;
								}
							}

						} catch (JSONException e) {
							mresult.printError("APIException:" + e.getMessage());
						}

					} catch (APIException e) {
						mresult.printError("APIException:" + e.getMessage());


					} finally {
						// Sent on every path, so the dialog or indicator is always stopped.
						msg.what = 1;
						msg.sendToTarget();
					}
				}
			}).start();
		}
	}

	@Override
	public void onRefresh() {
		isRefresh = true;
		// Resetting to 0 makes the worker request page 1 and send arg1 1, so the list is replaced.
		page = 0;
		getData();

	}

	@Override
	public void onLoadMore() {
		isLoadMore = true;
		getData();

	}

}
