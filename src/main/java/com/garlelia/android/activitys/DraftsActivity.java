/*
 * Shows the user's paged draft list. Cached drafts from TextCacheUtil appear at once, then page 1
 * is fetched on a worker thread and written back to the cache, and later pages are appended when
 * the user pulls to load more. Every worker thread reports to the one Handler with what=1, and
 * arg1 picks the action: 1 replaces the list, 2 appends a page, 100 removes one deleted row, 101
 * empties the list after clearing all. The page counters and the shared Mresult are written on
 * worker threads and read in the handler. A tap opens the editor for a row, a long press deletes
 * it, and onStart reloads from page 1 on return visits.
 */
package com.garlelia.android.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garlelia.android.R;
import com.garlelia.android.adapter.DraftsAdapter;
import com.garlelia.android.appwidget.API;
import com.garlelia.android.appwidget.APIException;
import com.garlelia.android.appwidget.MyApplication;
import com.garlelia.android.bean.Mresult;
import com.garlelia.android.utils.AppUtils;
import com.garlelia.android.utils.DataDealUtil;
import com.garlelia.android.utils.TextCacheUtil;
import com.garlelia.android.view.CannelSubscribe;
import com.garlelia.android.view.DraftsDeleteDialog;
import com.garlelia.android.view.MyToast;
import com.garlelia.android.view.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DraftsActivity extends FatherActivity implements XListView.IXListViewListener {
	private XListView draftsList;
	private Handler handler;
	private Mresult mresult = new Mresult();
	private final String TAG = getClass().getSimpleName();
	/**
	 * Last page requested; each fetch pre-increments it, so from 0 the first request asks for page
	 * 1.
	 */
	private int page;
	/**
	 * Set from the first-page response and compared with page in the handler to stop further
	 * load-more pulls.
	 */
	private int maxPage;
	DraftsAdapter adapter;
	private DraftsDeleteDialog draftsDeleteDialog = null;
	private CannelSubscribe cannelSubscribe = null;
	private List<Map<String, Object>> list;
	/**
	 * Stays true until a full list (arg1 1) has been shown, so onStart skips the reload that init
	 * already started.
	 */
	private boolean isFirst=true;
	ImageButton test_next;
	private Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drafts);
		MyApplication.getInstance().addActivity(DraftsActivity.this);
		test_next=(ImageButton) findViewById(R.id.test_next);
		setTitleBar();
		intent=getIntent();
		init();
	}

	private void init() {
		// The "success" extra only triggers a toast saying the post was published.
		if (intent.getBooleanExtra("success", false)) {
			MyToast.makeText(this, "发布成功!", Toast.LENGTH_LONG, 0).show();	
		}
		draftsList = (XListView) findViewById(R.id.xlv_drafts_list);
		// Only pull-up paging is used; onRefresh is empty, so pull-down refresh stays off.
		draftsList.setPullLoadEnable(true);
		draftsList.setPullRefreshEnable(false);
		draftsList.setXListViewListener(this);
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				// Every message dismisses the progress dialog, but the list is touched only when
				// the shared mresult is right, so a failed load sends a message with arg1 still 0
				// and nothing else happens.
				if (msg.what == 1) {
					stopProgressDialog();
					if (mresult.isRight()) {
						draftsList.stopLoadMore();
						// For example, with maxPage 3, once page reaches 3 the footer stops
						// offering more pages.
						if (maxPage == page) {
							draftsList.setPullLoadEnable(false);
						}
						// A full load builds a new adapter, so rows from any earlier load or from
						// the cache are replaced, not merged.
						if (msg.arg1 == 1) {
							JSONArray jsonArray = (JSONArray) msg.obj;
							list = DataDealUtil.JSONArrayToList(
									DraftsActivity.this, jsonArray);
							adapter = new DraftsAdapter(
									DraftsActivity.this, list);
							draftsList.setAdapter(adapter);
							// An empty list hides the whole view rather than showing empty rows.
							if (list.size() == 0) {
								draftsList.setVisibility(View.GONE);
							} else {
								draftsList.setVisibility(View.VISIBLE);
							}
							adapter.notifyDataSetChanged();
							isFirst = false;
						}
						if (msg.arg1 == 2) {
							JSONArray jsonArray = (JSONArray) msg.obj;
							List<Map<String, Object>> temp = DataDealUtil.JSONArrayToList(
									DraftsActivity.this, jsonArray);
							// Appends to the same list the adapter holds, so list must already
							// exist from a full load.
							list.addAll(temp);
							adapter.setData(list);
							adapter.notifyDataSetChanged();
						}
						// Delete and clear-all results are also gated by isRight, which reflects
						// the last list load, not the delete call itself.
						if (msg.arg1 == 100) {
							JSONObject json = (JSONObject) msg.obj;
							try {
								if (json.getInt("errno") == 0) {
									MyToast.makeText(DraftsActivity.this,
											json.getString("errstr"),
											Toast.LENGTH_LONG, 0).show();
									// The adapter index is the clicked list position minus one;
									// arg2 carries that position from the long-click handler.
									adapter.remove(adapter.getItem(msg.arg2 - 1));
									adapter.notifyDataSetChanged();
								} else
									MyToast.makeText(DraftsActivity.this,
											json.getString("errstr"),
											Toast.LENGTH_SHORT, 0).show();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						if (msg.arg1 == 101) {
							JSONObject json = (JSONObject) msg.obj;
							try {
								if (json.getInt("errno") == 0) {
									MyToast.makeText(DraftsActivity.this,
											json.getString("errstr"),
											Toast.LENGTH_LONG, 0).show();
									// Clear-all swaps in a fresh empty list instead of reloading
									// from the server.
									adapter.setData(new ArrayList<Map<String, Object>>());
									draftsList.setVisibility(View.GONE);
									adapter.notifyDataSetChanged();
								} else
									MyToast.makeText(DraftsActivity.this,
											json.getString("errstr"),
											Toast.LENGTH_SHORT, 0).show();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		};
		test_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The confirm dialog asks whether to empty the draft box; only the confirm button
				// starts the request.
				cannelSubscribe = new CannelSubscribe(DraftsActivity.this,
						R.style.ForumDetailDialog, "是否清空草稿箱?", "确定", "取消",
						new CannelSubscribe.CannelSubscribeListener() {
							@Override
							public void onClick(View view) {
								switch (view.getId()) {
								case R.id.bt_cannel_subscribe_cannel:
									cannelSubscribe.dismiss();
									break;
								case R.id.bt_cannel_subscribe_exit:
									new Thread(new Runnable() {
										// The Message is taken when the Runnable is built, on the
										// UI thread, and only filled in on the worker thread.
										Message msg = handler.obtainMessage();

										@Override
										public void run() {
											try {
												JSONObject json = new API(
														DraftsActivity.this)
														.removeAllDrafts();
												msg.obj = json;
												msg.arg1 = 101;
												msg.what = 1;
												// Sent only when the call returns; an APIException
												// is logged and no message reaches the handler.
												msg.sendToTarget();
											} catch (APIException e) {
												e.printStackTrace();
											}
										}
									}).start();
									cannelSubscribe.dismiss();
									break;
								default:
									break;
								}
							}
						});
				cannelSubscribe.show();
			}
		});

		draftsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView tv_id = (TextView) view.findViewById(R.id.tv_id);
				Intent intent = new Intent(DraftsActivity.this,
						EditDraftsActivity1.class);
				// The draft id is read from a hidden row TextView; text that is not an integer
				// throws NumberFormatException.
				intent.putExtra("id", Integer.parseInt(tv_id.getText().toString()));
				startActivity(intent);
				overridePendingTransition(R.layout.push_left_in,R.layout.push_left_out);
			}
		});
		getData();

		draftsList
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							final View view, final int position, long id) {
						draftsDeleteDialog = new DraftsDeleteDialog(
								DraftsActivity.this, R.style.ForumDetailDialog,
								new DraftsDeleteDialog.DraftsDeleteOnClickListener() {
									@Override
									public void onClick(View v) {
										TextView tv_id = (TextView) view
												.findViewById(R.id.tv_id);
										// Captured before the thread starts so the worker does not
										// read the row view, which may be recycled by then.
										final String id = tv_id.getText()
												.toString().trim();
										new Thread(new Runnable() {
											Message msg = handler
													.obtainMessage();

											@Override
											public void run() {
												try {
													JSONObject json = new API(
															DraftsActivity.this)
															.removeDrafts(id);
													msg.obj = json;
													msg.arg1 = 100;
													// position is final so the worker can pass it back
													// as arg2 for removal.
													msg.arg2 = position;
													msg.what = 1;
													msg.sendToTarget();
												} catch (APIException e) {
													e.printStackTrace();
												}
											}
										}).start();
										draftsDeleteDialog.dismiss();
									}
								});
						draftsDeleteDialog.show();
						return true;
					}
				});
	}

	private void getData() {
		// Cached JSON from the last successful first-page load is shown before the network request
		// finishes.
		String s = TextCacheUtil.readDrafts(this);
		if (s != null) {
			try {
				JSONArray cached = new JSONObject(s).getJSONObject("data").getJSONArray("draft_list");
				Message msg= handler.obtainMessage();
				msg.obj = cached;
				msg.arg1=1;
				msg.what = 1;
				msg.sendToTarget();
				// The message is only handled after this method returns, so marking errno 0 here
				// still lets the handler's isRight check pass for the cached list.
				mresult.setErrno(0);
			} catch (JSONException e1) {
				AppUtils.logInfo(TAG, e1.getMessage());
				e1.printStackTrace();
			}
		}
		// Without a network the cached list, if any, is all the user sees.
		if (Boolean.FALSE == mresult.checkNetState(DraftsActivity.this)) {
			AppUtils.logInfo(TAG, "检查网络 网路不给力...11111111111");
			MyToast.makeText(DraftsActivity.this, "网络不给力", Toast.LENGTH_LONG, 0)
					.show();
		} else {
			startProgressDialog(this, "数据加载中");
			new Thread(new Runnable() {
				Message msg = handler.obtainMessage();

				@Override
				public void run() {
					try {
						// ++page runs on the worker thread, so page is updated off the UI thread.
						JSONObject json = new API(DraftsActivity.this)
								.Drafts(++page);
						try {
							mresult.setError(json.getInt("errno"), json.getString("errstr"));
							if (!mresult.isRight()) {
								mresult.printError("我的精选社  数据错误");
							} else {
								msg.obj = json.getJSONObject("data").getJSONArray("draft_list");
								maxPage = json.getJSONObject("data").getInt("max_page");
								msg.arg1 = 1;
								// Only a successful first page is cached; appended pages never
								// are.
								TextCacheUtil.writeDrafts(json.toString());
							}
						} catch (JSONException e) {
							mresult.printError("APIException:" + e.getMessage());
						}
					} catch (APIException e) {
						mresult.printError("APIException:" + e.getMessage());
					} finally {
						// In finally so the handler always gets to dismiss the progress dialog,
						// even when the request or parsing fails.
						msg.what = 1;
						msg.sendToTarget();
					}
				}
			}).start();
		}
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// No network check or progress dialog here; failures leave arg1 at 0, so the handler only
		// stops the dialog.
		new Thread(new Runnable() {
			Message msg = handler.obtainMessage();

			@Override
			public void run() {
				try {
					JSONObject json = new API(DraftsActivity.this).Drafts(++page);
					try {
						mresult.setError(json.getInt("errno"), json.getString("errstr"));
						if (!mresult.isRight()) {
							mresult.printError("草稿箱列表  数据错误");
						} else {
							msg.obj = json.getJSONObject("data").getJSONArray("draft_list");
							// The page and max_page values are compared as strings from the
							// response, unlike the int comparison the handler makes.
							if (json.getJSONObject("data").getString("page")
									.equals(json.getJSONObject("data").getString("max_page")))
								draftsList.setPullLoadEnable(false);
							msg.arg1 = 2;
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

	@Override
	protected void onStart() {
		super.onStart();
		// Another screen sets thread_success after a publish; the flag is cleared so the toast
		// shows once.
		if (sp.getBoolean("thread_success", false)) {
			MyToast.makeText(this, "发布成功!", Toast.LENGTH_LONG, 0).show();
			sp.edit().putBoolean("thread_success", false).commit();
		}
		if (!isFirst) {
			// Resetting page to 0 makes the next ++page ask for page 1 again, and load-more is
			// re-enabled for the new list.
			page=0;
			draftsList.setPullLoadEnable(true);
			if (Boolean.FALSE == mresult.checkNetState(DraftsActivity.this)) {
				AppUtils.logInfo(TAG, "检查网络 网路不给力...11111111111");
				MyToast.makeText(DraftsActivity.this, "网络不给力", Toast.LENGTH_LONG, 0)
						.show();
			} else {
				startProgressDialog(this, "数据加载中");
				new Thread(new Runnable() {
					Message msg = handler.obtainMessage();

					@Override
					public void run() {
						try {
							JSONObject json = new API(DraftsActivity.this)
									.Drafts(++page);
							try {
								mresult.setError(json.getInt("errno"), json.getString("errstr"));
								if (!mresult.isRight()) {
									mresult.printError("我的精选社  数据错误");
								} else {
									msg.obj = json.getJSONObject("data").getJSONArray("draft_list");
									maxPage = json.getJSONObject("data").getInt("max_page");
									msg.arg1 = 1;
									TextCacheUtil.writeDrafts(json.toString());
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissed here so an open delete dialog does not outlive the activity.
		if (draftsDeleteDialog != null) {
			draftsDeleteDialog.dismiss();
			draftsDeleteDialog = null;
		}
	}
}
