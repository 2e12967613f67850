/*
 * Shows a paged list of notices and sends a tap on one to a post or forum screen. On creation the
 * list, adapter and main-thread Handler are built. The first page then comes from text cache slot
 * 3, or else from a worker thread that fetches it and writes it back to that slot. Cache reads and
 * workers both post a message with what 1, and the Handler appends the page to noticeList, which
 * the adapter shows; arg1 1 marks a first page and arg1 2 a load-more page. currentPage and
 * maxCurrentPage are shared by the workers and the Handler and decide when pull-to-load is
 * switched off.
 */
package com.garlelia.android.activitys;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.garlelia.android.R;
import com.garlelia.android.adapter.NoticeMsgAdapter;
import com.garlelia.android.appwidget.API;
import com.garlelia.android.appwidget.APIException;
import com.garlelia.android.appwidget.MyApplication;
import com.garlelia.android.bean.Mresult;
import com.garlelia.android.utils.AppUtils;
import com.garlelia.android.utils.DataDealUtil;
import com.garlelia.android.utils.TextCacheUtil;
import com.garlelia.android.view.MyToast;
import com.garlelia.android.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知
 * 
 * 类名称：MessageNoticeActivity
 * 
 */
public class MessageNoticeActivity extends FatherActivity implements
		XListView.IXListViewListener {

	/**
	 * Prefix for the error text logged from the worker threads.
	 */
	private static String TAG = MessageNoticeActivity.class.getSimpleName();

	private XListView listView;
	/**
	 * The list the adapter shows; pages are only ever appended to it, so it grows with each load.
	 */
	private List<Map<String, Object>> noticeList = null;
	private NoticeMsgAdapter adapter = null;
	/**
	 * Holds the errno and errstr of the latest API response; the Handler checks it through isRight
	 * before adding a first page.
	 */
	private Mresult mresult = new Mresult();
	private Handler mHandler = null;

	/**
	 * Number of the last page loaded; stays 0 until a first page comes from the cache or the
	 * network.
	 */
	private int currentPage = 0;
	/**
	 * Page count from the server's max_page; once currentPage equals it, load-more is turned off.
	 */
	private int maxCurrentPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_message_notice);
		
		MyApplication.getInstance().addActivity(this);

		// init must run first, because getNotice posts to mHandler, and the Handler appends to
		// noticeList, and init creates both.
		init();
		getNotice();
	}

	@SuppressLint("HandlerLeak")
	private void init() {
		listView = (XListView) findViewById(R.id.message_notice_listview);
		// Only pull-up loading is used; onRefresh is empty, so pull-down refresh stays off.
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(this);
		addEmptyView(this, listView, "暂时没有数据");

		noticeList = new ArrayList<Map<String, Object>>();
		adapter = new NoticeMsgAdapter(this);
		adapter.setData(noticeList);
		listView.setAdapter(adapter);

		// Created on the main thread, so worker messages are handled where views may be changed. A
		// message whose arg1 is still 0 (failed or empty fetch) only closes the progress dialog.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					stopProgressDialog();
					// First page from the cache or the network; for example, max_page 1 with
					// currentPage 1 turns load-more off at once.
					if (msg.arg1 == 1) {
						if (mresult.isRight()) {
							if (currentPage == maxCurrentPage) {
								listView.setPullLoadEnable(false);
							}
							List<Map<String, Object>> temp = (List<Map<String, Object>>) msg.obj;
							noticeList.addAll(temp);
							adapter.setData(noticeList);
							adapter.notifyDataSetChanged();
						}
					} else if (msg.arg1 == 2) {
						// Load-more page: the footer's loading state ends here, and the worker has
						// already advanced currentPage.
						if (currentPage == maxCurrentPage) {
							listView.setPullLoadEnable(false);
						}
						listView.stopLoadMore();
						List<Map<String, Object>> temp = (List<Map<String, Object>>) msg.obj;
						noticeList.addAll(temp);
						adapter.setData(noticeList);
						adapter.notifyDataSetChanged();
					}
				}
			}
		};

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {
				// The row's text views carry fid, tid and type, so the ids are read back from the
				// tapped row rather than from noticeList.
				TextView fidTex = (TextView) view.findViewById(R.id.fidTex);
				TextView tidTex = (TextView) view.findViewById(R.id.tidTex);
				TextView pmtypeTex = (TextView) view
						.findViewById(R.id.pmtypeTex);
				// Integer.valueOf throws NumberFormatException if the type or fid text is not a
				// number; only types 5, 6 and 7 react to a tap.
				int type = Integer.valueOf(pmtypeTex.getText().toString());
				if (type == 5 || type == 6 || type == 7) {
					int fid = Integer.valueOf(fidTex.getText().toString());
					int tid = 0;
					// An empty tid text leaves tid at 0, and for types 5 and 6 that means no
					// dialog is shown.
					if (!tidTex.getText().toString().equals("")) {
						tid = Integer.valueOf(tidTex.getText().toString());
					}
					switch (type) {
					// ======== 短消息 ======== //
					case 5:
					case 6:
						if (tid != 0) {
							setItemDialog(fid + "", tid + "");
						}
						break;
					// ======== 进入精选社 ======== //
					case 7:
						AppUtils.systemOut("进入精选社");
						// Type 7 goes straight to the forum screen with fid as an int extra.
						Intent intent = new Intent(MessageNoticeActivity.this,
								ForumDetailActivity.class);
						intent.putExtra("fid", fid);
						startActivity(intent);
						overridePendingTransition(R.layout.push_left_in,
								R.layout.push_left_out);
					}
				}
			}
		});
	}

	/**
	 * Offers two targets for a notice tied to a post: option 0 opens the post with tid and fid,
	 * and option 1 opens its forum with fid. Both ids arrive as decimal strings and are turned
	 * back into ints for the extras.
	 */
	public void setItemDialog(final String fid, final String tid) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		final String list[] = new String[] { "查看原投稿", "进入精选社" };

		builder.setItems(list, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					AppUtils.systemOut("查看原投稿");
					Intent intent = new Intent(MessageNoticeActivity.this,
							PostDetailActivity.class);
					intent.putExtra("tid", Integer.valueOf(tid));
					intent.putExtra("fid", Integer.valueOf(fid));
					startActivity(intent);
					overridePendingTransition(R.layout.push_left_in,
							R.layout.push_left_out);
					break;
				case 1:
					AppUtils.systemOut("进入精选社");
					intent = new Intent(MessageNoticeActivity.this,
							ForumDetailActivity.class);
					intent.putExtra("fid", Integer.valueOf(fid));
					startActivity(intent);
					overridePendingTransition(R.layout.push_left_in,
							R.layout.push_left_out);
					break;
				}
			}
		});

		builder.create().show();
	}

	/**
	 * Left empty because pull-down refresh is disabled in init.
	 */
	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// Without a network the footer is stopped at once, so the list does not stay in its
		// loading state.
		if (!mresult.checkNetState(this)) {
			MyToast.makeText(MessageNoticeActivity.this, "网络不给力", 0, 0).show();
			listView.stopLoadMore();
			return;
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = mHandler.obtainMessage();
					try {
						API api = new API(MessageNoticeActivity.this);
						// Post-increment plus one asks for the next page and advances currentPage
						// in one step; with currentPage 1 it asks for page 2 and leaves
						// currentPage at 2.
						JSONObject json = api
								.getPrivateNotice(((currentPage++) + 1));

						mresult.setError(json.getInt("errno"),
								json.getString("errstr"));
						// Unlike the first-page path, an empty array here still yields arg1 2 with
						// an empty list, so the Handler only ends loading.
						if (mresult.isRight()) {
							JSONArray array = json.getJSONObject("data")
									.getJSONArray("mynotices_list");

							int total = array.length();
							List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
							for (int i = 0; i < total; i++) {
								JSONObject json1 = array.getJSONObject(i);
								Map<String, Object> map = new HashMap<String, Object>();
								for (Iterator<?> iter = json1.keys(); iter
										.hasNext();) {
									String fname = (String) iter.next();
									map.put(fname, json1.get(fname));
								}
								data.add(map);
							}
							msg.obj = data;
							msg.arg1 = 2;
						}

					} catch (APIException e) {
						mresult.printError(TAG + " APIException: "
								+ e.getMessage());
					} catch (JSONException e) {
						mresult.printError(TAG + " JSONException: "
								+ e.getMessage());
					} finally {
						// The finally block posts a message on every outcome, so the Handler is
						// always reached; a failed request leaves arg1 at 0.
						msg.what = 1;
						msg.sendToTarget();
					}
				}
			}).start();
		}
	}

	/**
	 * Loads the first page from text cache slot 3 when that slot holds a parsable response whose
	 * errno is not 1, and from the network otherwise. The cache branch posts its message directly
	 * and returns, so that visit makes no request and does not refresh the cache.
	 */
	private void getNotice() {
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

		String s = TextCacheUtil
				.readMessage(MessageNoticeActivity.this, 3);
		if (s != null) {
			try {
				JSONObject json = new JSONObject(s);
				if (json.getInt("errno") != 1) {
					JSONArray array = json.getJSONObject("data").getJSONArray(
							"mynotices_list");
					data = DataDealUtil.JSONArrayToList(
							MessageNoticeActivity.this, array);
					// Cached data always counts as page 1, so the next load-more asks for page 2.
					currentPage = 1;
					maxCurrentPage = json.getJSONObject("data").getInt("max_page");
					Message msg = mHandler.obtainMessage();
					msg.what = 1;
					msg.arg1 = 1;
					msg.obj = data;
					msg.sendToTarget();
					return;
				}
			} catch (JSONException e) {
				AppUtils.systemOut("JSONException:" + e.getMessage());
			}
		}

		/** 缓存无效后，再联网 */
		if (!mresult.checkNetState(this)) {
			// Reached when the cache is absent, unparsable or holds errno 1; without a network
			// only a toast is shown and the list stays empty.
			MyToast.makeText(MessageNoticeActivity.this, "网络不给力", 0, 0).show();
		} else {
			startProgressDialog(this, "正在获取数据...");
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = mHandler.obtainMessage();
					try {
						API api = new API(MessageNoticeActivity.this);
						// currentPage goes from 0 to 1 here, so this request is page 1.
						JSONObject json = api
								.getPrivateNotice(++currentPage);
						mresult.setError(json.getInt("errno"),
								json.getString("errstr"));
						if (mresult.isRight()) {
							JSONArray array = json.getJSONObject("data")
									.getJSONArray("mynotices_list");
							// An empty list, detected by its "[]" text form, leaves arg1 at 0, so
							// nothing is appended and maxCurrentPage keeps its old value.
							if (!array.toString().equals("[]")) {
								maxCurrentPage = json.getJSONObject("data")
										.getInt("max_page");
								int total = array.length();
								List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
								for (int i = 0; i < total; i++) {
									JSONObject item = array.getJSONObject(i);

									Map<String, Object> map = new HashMap<String, Object>();
									for (Iterator<?> iter = item.keys(); iter
											.hasNext();) {
										String fname = (String) iter.next();
										map.put(fname, item.get(fname));
									}
									data.add(map);
								}
								msg.obj = data;
								// Only non-empty first pages are cached, for getNotice to read on
								// a later visit.
								TextCacheUtil.writeMessage(json.toString(), 3);
								msg.arg1 = 1;
							}
						}
					} catch (APIException e) {
						mresult.printError(TAG + " APIException: "
								+ e.getMessage());
					} catch (JSONException e) {
						mresult.printError(TAG + " JSONException: "
								+ e.getMessage());
					} finally {
						msg.what = 1;
						msg.sendToTarget();
					}
				}
			}).start();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen and consumes the event; every other key goes to the superclass.
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			ret = true;
			finish();
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}

		return ret;
	}

}
