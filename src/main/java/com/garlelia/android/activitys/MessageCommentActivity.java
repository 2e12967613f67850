/*
 * Shows the user's comment messages in a paged XListView that loads more pages as the user pulls
 * up. CommentMsgTaks fetches the next page from the API, turns each JSON item into a map, and
 * caches the first page through TextCacheUtil; it can also rebuild page zero from that cache. The
 * first result creates the adapter and its item-click handler, and later pages are appended to
 * adapterData. Tapping a row opens a three-choice dialog, and only one choice leaves the screen.
 */
package com.garlelia.android.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.garlelia.android.R;
import com.garlelia.android.adapter.CommentMsgAdapter;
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

public class MessageCommentActivity extends FatherActivity implements
		XListView.IXListViewListener {
	private static String TAG = MessageCommentActivity.class.getSimpleName();
	private CommentMsgAdapter adapter;
	private XListView commentMsgList;
	private List<Map<String, Object>> adapterData;
	/**
	 * The last page fetched; it is raised before each request and lowered again when the server
	 * answers errno 1.
	 */
	private int currentPage = 0;
	/**
	 * -1 until the first response supplies max_page; it is then kept for later pages.
	 */
	private int maxPage = -1;
	private Mresult mresult = new Mresult();
	/**
	 * Set by onRefresh so that reload skips the cache branch; onPostExecute resets it after
	 * results are shown.
	 */
	private boolean isRefresh = false;
	private boolean isFirstOpen = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_message_comment);
		commentMsgList = (XListView) findViewById(R.id.message_comment_listview);
		addEmptyView(this, commentMsgList, "暂时没有数据");
		// Loading more by pulling up is on and pull-to-refresh is off; paging stops once maxPage
		// is reached.
		commentMsgList.setPullLoadEnable(true);
		commentMsgList.setPullRefreshEnable(false);
		commentMsgList.setXListViewListener(this);
		new CommentMsgTaks().execute();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back finishes the activity directly and reports the key as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public void onRefresh() {
		isRefresh = true;
		new CommentMsgTaks().execute();
	}

	@Override
	public void onLoadMore() {
		// Without a network the footer's loading state is stopped at once, so the list does not
		// wait on a request that was never sent.
		if (!(mresult.checkNetState(MessageCommentActivity.this))) {
			MyToast.makeText(MessageCommentActivity.this, "网络不给力",
					0, 0).show();
			commentMsgList.stopLoadMore();
		} else {
			new CommentMsgTaks().execute();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (!isFirstOpen) {
			isFirstOpen = false;
		}
	}

	class CommentMsgTaks extends
			AsyncTask<Void, Void, List<Map<String, Object>>> {

		@Override
		protected void onPreExecute() {
			// The progress dialog appears only for the first load; later pages rely on the list's
			// own load-more footer.
			if (adapter == null) {
				startProgressDialog(MessageCommentActivity.this, "正在加载...");
			}
		}

		@Override
		protected List<Map<String, Object>> doInBackground(Void... params) {
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			// Page zero can come from the cached first-page JSON; when the cache parses with errno
			// 0 it is returned without a network call and becomes adapterData.
			if (currentPage == 0 && !isRefresh && !isFirstOpen) {
				AppUtils.logInfo(TAG, "开始加载点评缓存数据...");
				String s = TextCacheUtil.readMessage(
						MessageCommentActivity.this, 0);
				if (s != null) {
					try {
						JSONObject json = new JSONObject(s);
						if (json.getInt("errno") == 0) {
							JSONArray array = json.getJSONObject("data")
									.getJSONArray("myreply_list");
							data = DataDealUtil.JSONArrayToList(
									MessageCommentActivity.this, array);
							adapterData = data;
							System.out.println(new JSONArray(data).toString());
							return data;
						}
					} catch (JSONException e) {
						mresult.printError("JSONException" + e.getMessage());
					}
				}
			}
			try {
				API api = new API(MessageCommentActivity.this);
				// The pre-increment moves to the next page, so the first call asks for page 1.
				JSONObject json = api.getCommentMessage(++currentPage);
				try {
					if (maxPage == -1) {
						maxPage = json.getJSONObject("data").getInt("max_page");
					}
					if (json.getInt("errno") != 1) {
						JSONArray array = json.getJSONObject("data")
								.getJSONArray("myreply_list");
						// An empty page returns null, and onPostExecute then leaves the list and
						// adapter unchanged.
						if (array.toString().equals("[]")) {
							return null;
						}
						// Every key of each item is copied into a map as is, so the adapter and
						// the click handler read fields such as fid, tid and uid by key.
						for (int index = 0; index < array.length(); index++) {
							JSONObject temp = array.getJSONObject(index);
							Map<String, Object> map = new HashMap<String, Object>();
							Iterator<String> iter = temp.keys();
							while (iter.hasNext()) {
								String fname = iter.next();
								map.put(fname, temp.get(fname));
							}
							data.add(map);
						}
						// Only page 1 replaces adapterData and is written to the cache, so the
						// cache always holds a first page.
						if (currentPage == 1) {
							adapterData = data;
							TextCacheUtil.writeMessage(json.toString(), 0);
						}
					} else if (json.getInt("errno") == 1) {
						currentPage--;
					}
				} catch (JSONException e) {
					mresult.printError("JSONException错误：" + e.getMessage());
				}
			} catch (APIException e) {
				mresult.printError("APIException错误：" + e.getMessage());
			}
			return data;
		}

		@Override
		protected void onPostExecute(final List<Map<String, Object>> result) {
			stopProgressDialog();
			if (result != null) {
				commentMsgList.stopLoadMore();
				// With max_page 3, pages 1, 2 and 3 load, and after page 3 currentPage equals
				// maxPage, so pulling up no longer loads.
				if (maxPage == currentPage) {
					commentMsgList.setPullLoadEnable(false);
				}
				// The first non-null result becomes the adapter's data; later results go into
				// adapterData, which after page 1 is the same list passed to setData.
				if (adapter == null) {
					adapter = new CommentMsgAdapter(
							MessageCommentActivity.this,
							MessageCommentActivity.this);
					adapter.setData(result);
					commentMsgList.setAdapter(adapter);
					commentMsgList
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> arg0,
										View arg1, int arg2, long arg3) {
									System.out.println("点击了第" + arg2 + "行");
									// The row position is one ahead of the list index, so position
									// 1 reads result index 0.
									String fid = result.get(arg2 - 1)
											.get("fid").toString();
									String replyid = result.get(arg2 - 1)
											.get("replyid").toString();
									String tid = result.get(arg2 - 1).get("tid")
											.toString();
									String uid = result.get(arg2 - 1).get("uid")
											.toString();
									String username = result.get(arg2 - 1)
											.get("username").toString();
									setItemDialog(fid, uid, tid, replyid,
											username, "");
								}
							});
				} else {
					adapterData.addAll(result);
				}
				adapter.notifyDataSetChanged();
				isRefresh = false;
			}
		}

		/**
		 * Only the third choice acts beyond logging: it opens ForumDetailActivity for the item's
		 * fid.
		 */
		public void setItemDialog(final String fid, final String uid,
				final String tid, final String replyid, final String username,
				final String threaduid) {
			AlertDialog.Builder builder = new AlertDialog.Builder(MessageCommentActivity.this);
			builder.setItems(new String[] { "回复点评", "查看原投稿", "进入精选社" },
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								AppUtils.systemOut("回复了点评");
								break;
							case 1:
								AppUtils.systemOut("查看原投稿");
								break;
							case 2:
								AppUtils.systemOut("进入精选社");
								Intent intent = new Intent(
										MessageCommentActivity.this,
										ForumDetailActivity.class);
								// Integer.valueOf requires fid to be a decimal integer string,
								// otherwise it throws NumberFormatException.
								intent.putExtra("fid", Integer.valueOf(fid));
								startActivity(intent);
								overridePendingTransition(
										R.layout.push_left_in,
										R.layout.push_left_out);
								break;
							default:
								break;
							}
						}
					});
			builder.create().show();
		}

	}

}
