/*
 * Shows a paged list of threads, either the signed-in user's own or, when the launching intent
 * carries a uid, another user's, and opens a thread's detail when a row is tapped. getData loads
 * the first page behind a progress dialog and onLoadMore fetches later pages. Each runs on a
 * worker thread that calls the API, records errno/errstr in the shared mresult and posts a message
 * whose arg1 tells the handler what to do. The handler runs on the main thread: for arg1 1 it
 * builds a new adapter, for arg1 2 it appends rows, and for arg1 0 it rolls the page counter back.
 * page and maxPage are shared by the worker threads and the handler.
 */
package com.garlelia.android.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.garlelia.android.R;
import com.garlelia.android.adapter.MyThreadAdapter;
import com.garlelia.android.appwidget.API;
import com.garlelia.android.appwidget.APIException;
import com.garlelia.android.appwidget.MyApplication;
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

/**
 * 我的主题
 */
public class MyThreadActivity extends FatherActivity implements
		XListView.IXListViewListener {
	private XListView MyThreadList;
	private TextView title;
	private Intent intent;
	private Handler handler;
	private Mresult mresult = new Mresult();
	private final String TAG = getClass().getSimpleName();
	private List<Map<String, Object>> list;
	private MyThreadAdapter adapter;
	/**
	 * Last page requested; each fetch increments it before calling the API, so the first request
	 * asks for page 1.
	 */
	private int page = 0;
	/**
	 * Set only from the first page's max_page and compared with page to stop paging.
	 */
	private int maxPage = 0;
	private String uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_my_thread);
		setTitleBar();
		intent = getIntent();
		init();
	}

	private void init() {
		MyThreadList = (XListView) findViewById(R.id.xlv_my_thread_list);
		addEmptyView(this, MyThreadList, "");
		// A non-null uid switches both the title and the API call to the other user's threads.
		uid = intent.getStringExtra("uid");
		title = (TextView) findViewById(R.id.tv_my_thread_title);
		if (uid != null) {
			title.setText("TA的投稿");
		}
		// Only load-more paging is wired here, since onRefresh is empty.
		MyThreadList.setPullRefreshEnable(false);
		MyThreadList.setPullLoadEnable(true);
		MyThreadList.setXListViewListener(this);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// arg1 keeps its default 0 from obtainMessage whenever the worker hit an API or
				// JSON error or errno was non-zero. For example, a failed fetch of page 3 sets
				// page back to 2, so the next load-more asks for page 3 again.
				if (msg.what == 1) {
					stopProgressDialog();
					if (msg.arg1 == 0) {// 没有取到这一页：停止加载，下次重新请求这一页
						page--;
						MyThreadList.stopLoadMore();
					}
					if (mresult.isRight()) {
						// First page: the list and adapter are replaced, and the append branch
						// below relies on this having run first.
						if (msg.arg1 == 1) {
							JSONArray jsonArray = (JSONArray) msg.obj;
							list = DataDealUtil.JSONArrayToList(
									MyThreadActivity.this, jsonArray);
							adapter = new MyThreadAdapter(MyThreadActivity.this,
									list);
							MyThreadList.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						}
						if (msg.arg1 == 2) {
							// Example: with max_page 4, once page 4 arrives page equals maxPage
							// and the footer stops offering more.
							if (maxPage == page) {
								MyThreadList.setPullLoadEnable(false);
							}
							MyThreadList.stopLoadMore();
							JSONArray jsonArray = (JSONArray) msg.obj;
							List<Map<String, Object>> temp = DataDealUtil
									.JSONArrayToList(MyThreadActivity.this, jsonArray);
							// Appends to the same list the adapter was built with, then hands it
							// back before the refresh.
							list.addAll(temp);
							adapter.setData(list);
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
		};
		getData();
		MyThreadList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row layout carries forum and thread ids as text, and both must parse as
				// integers for parseInt.
				TextView fid = (TextView) view.findViewById(R.id.tv_fid);
				TextView tid = (TextView) view.findViewById(R.id.tv_tid);
				Intent intent = new Intent(MyThreadActivity.this,
						PostDetailActivity.class);
				intent.putExtra("fid", Integer.parseInt(fid.getText().toString()));
				intent.putExtra("tid", Integer.parseInt(tid.getText().toString()));
				startActivity(intent);
				overridePendingTransition(R.layout.push_left_in,
						R.layout.push_left_out);
			}
		});
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					API api = new API(MyThreadActivity.this);
					JSONObject json;
					if (uid != null) {
						// Pre-increment: page advances before the request, and the handler undoes
						// it when arg1 stays 0.
						json = api.hisThread(++page, uid, isLogin);
					} else {
						json = api.myThread(++page);
					}
					try {
						mresult.setError(json.getInt("errno"),
								json.getString("errstr"));
						if (!mresult.isRight()) {
							mresult.printError("我的精选社  数据错误");
						} else {
							// page and max_page are compared as strings taken from the response
							// data.
							if (json.getJSONObject("data").getString("page")
									.equals(json.getJSONObject("data")
											.getString("max_page"))) {
								MyThreadList.setPullLoadEnable(false);
							}
							msg.obj = json.getJSONObject("data")
									.getJSONArray("threads_list");
							msg.arg1 = 2;
							// On success the raw response is also cached through TextCacheUtil.
							TextCacheUtil.writeMyForum(json.toString());
						}
					} catch (JSONException e) {
						mresult.printError("APIException:" + e.getMessage());
					}
				} catch (APIException e) {
					mresult.printError("APIException:" + e.getMessage());
				} finally {
					msg.what = 1;
					msg.sendToTarget();
				}
			}
		}).start();
	}

	private void getData() {
		// Without network no request is made and page stays 0.
		if (!mresult.checkNetState(MyThreadActivity.this)) {
			AppUtils.logInfo(TAG, "检查网络 网路不给力...11111111111");
			MyToast.makeText(MyThreadActivity.this, "网络不给力", 0, 0).show();
		} else {
			startProgressDialog(MyThreadActivity.this, "数据加载中");
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = handler.obtainMessage();
					try {
						JSONObject json;
						if (uid != null) {
							API api = new API(MyThreadActivity.this);
							json = api.hisThread(++page, uid, isLogin);
						} else {
							API api = new API(MyThreadActivity.this);
							json = api.myThread(++page);
						}
						try {
							mresult.setError(json.getInt("errno"),
									json.getString("errstr"));
							if (!mresult.isRight()) {
								mresult.printError("我的精选社  数据错误");
							} else {
								if (json.getJSONObject("data").getString("page")
										.equals(json.getJSONObject("data")
												.getString("max_page"))) {
									MyThreadList.setPullLoadEnable(false);
								}
								msg.obj = json.getJSONObject("data")
										.getJSONArray("threads_list");
								// Only the first-page load records max_page.
								maxPage = json.getJSONObject("data").getInt(
										"max_page");
								msg.arg1 = 1;
								TextCacheUtil.writeMyForum(json.toString());
							}
						} catch (JSONException e) {
							mresult.printError("APIException:" + e.getMessage());
						}
					} catch (APIException e) {
						mresult.printError("APIException:" + e.getMessage());
					} finally {
						msg.what = 1;
						msg.sendToTarget();
					}
				}
			}).start();
		}
	}
}
