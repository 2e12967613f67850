/*
 * Shows the private-message inbox as a paged list and opens a conversation screen for a tapped
 * row. Each page is loaded by a PrivateMsgTaks AsyncTask. The first attempt reads text cache slot
 * 2, and later pages come from the API, with currentPage as the page counter. The first page
 * becomes adapterData and gets a new adapter; later pages are appended to that same list, and
 * load-more is turned off once currentPage equals maxPage.
 */
package com.garlelia.android.activitys;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.garlelia.android.R;
import com.garlelia.android.adapter.PrivateMsgAdapter;
import com.garlelia.android.appwidget.API;
import com.garlelia.android.appwidget.APIException;
import com.garlelia.android.appwidget.MyApplication;
import com.garlelia.android.bean.Mresult;
import com.garlelia.android.utils.AppUtils;
import com.garlelia.android.utils.DataDealUtil;
import com.garlelia.android.utils.TextCacheUtil;
import com.garlelia.android.view.MyToast;
import com.garlelia.android.view.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 私信
 * 
 * 类名称：MessagePrivateActivity
 * 
 */
public class MessagePrivateActivity extends FatherActivity implements
		XListView.IXListViewListener {

	private static String TAG = MessagePrivateActivity.class.getSimpleName();

	private XListView privateMsgList;
	private PrivateMsgAdapter adapter = null;
	/**
	 * Same list object the adapter gets for page 1, so appending to it extends what the adapter
	 * shows.
	 */
	private List<Map<String, Object>> adapterData;
	private int currentPage = 0;
	/**
	 * -1 until a response supplies max_page, so it cannot match currentPage before the first page.
	 */
	private int maxPage = -1;

	private Mresult mresult = new Mresult();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MyApplication.getInstance().addActivity(this);

		setContentView(R.layout.activity_message_private);
		privateMsgList = (XListView) findViewById(R.id.message_privatemeage_listview);
		privateMsgList.setPullLoadEnable(true);
		privateMsgList.setPullRefreshEnable(false);
		privateMsgList.setXListViewListener(this);
		adapterData = new ArrayList<Map<String, Object>>();

		addEmptyView(this, privateMsgList, "暂时没有数据");

		privateMsgList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Each row's tag is taken as its item map and passed whole; the cast to
				// Serializable throws ClassCastException if that map's class does not implement
				// it.
				Map<String, Object> map = (Map<String, Object>) arg1.getTag();
				Intent intent = new Intent(MessagePrivateActivity.this,
						PrivateLetterActivity.class);
				intent.putExtra("fromItem", (Serializable) map);
				intent.putExtra("from", "MessagePrivateActivity");
				startActivity(intent);
				overridePendingTransition(R.layout.push_left_in,
						R.layout.push_left_out);
			}
		});

		new PrivateMsgTaks().execute();
	}

	class PrivateMsgTaks extends
			AsyncTask<Void, Void, List<Map<String, Object>>> {

		@Override
		protected void onPreExecute() {
			startProgressDialog(MessagePrivateActivity.this, "数据加载中...");
		}

		/**
		 * Returns the page to show, or null when the server sends an empty list. It runs off the
		 * main thread yet updates currentPage, maxPage and adapterData, which onPostExecute then
		 * reads.
		 */
		protected List<Map<String, Object>> doInBackground(Void... arg0) {

			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

			// 当第一页时，首先读取缓存获取私信
			if (currentPage == 0) {
				// The cache is tried only before any page has loaded; a hit counts as page 1 and
				// skips the request.
				String s = TextCacheUtil.readMessage(
						MessagePrivateActivity.this, 2);
				if (s != null) {
					try {
						JSONObject json = new JSONObject(s);
						if (json.getInt("errno") != 1) {
							JSONArray array = json.getJSONObject("data")
									.getJSONArray("mypminbox_list");
							data = DataDealUtil.JSONArrayToList(
									MessagePrivateActivity.this, array);
							adapterData = data;
							currentPage = 1;
							maxPage = json.getJSONObject("data").getInt("max_page");
							return data;
						}
					} catch (JSONException e) {
						AppUtils.systemOut("JSONException:" + e.getMessage());
					}
				}
			}

			// 联网解析私信数据
			try {
				API api = new API(MessagePrivateActivity.this);
				// Pre-increment makes the first network request page 1 and each later one the next
				// page.
				JSONObject json = api
						.getPrivateMessage(++currentPage);

				try {
					// max_page is read before errno is checked, so a response without
					// data.max_page raises JSONException and leaves data empty.
					maxPage = json.getJSONObject("data").getInt("max_page");

					if (json.getInt("errno") != 1) {
						JSONArray array = json.getJSONObject("data")
								.getJSONArray("mypminbox_list");
						// An empty page returns null, which onPostExecute treats as nothing to
						// show.
						if (array.toString().equals("[]")) {
							return null;
						}
						data = DataDealUtil.JSONArrayToList(
								MessagePrivateActivity.this, array);
						// 写入缓存
						TextCacheUtil.writeMessage(json.toString(), 2);
					}
				} catch (JSONException e) {
					AppUtils.systemOut(TAG + " APIException错误："
							+ e.getMessage());
				}
			} catch (APIException e) {
				AppUtils.systemOut(TAG + " APIException错误：" + e.getMessage());
			}
			// 后续页在 onPostExecute 中追加到已有列表
			if (currentPage == 1) {
				// Page 1 becomes the shared list that onPostExecute appends later pages to.
				adapterData = data;
			}
			return data;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			stopProgressDialog();
			if (result == null)
				return;

			privateMsgList.stopLoadMore();
			// For example, max_page 3 turns load-more off once the third page has been added.
			if (maxPage == currentPage)
				privateMsgList.setPullLoadEnable(false);
			// Page 1 gets a new adapter over result, which is the same list as adapterData.
			if (currentPage == 1) {
				adapter = new PrivateMsgAdapter(MessagePrivateActivity.this);
				adapter.setData(result);
				privateMsgList.setAdapter(adapter);
			} else if (currentPage > 1) {
				privateMsgList.stopLoadMore();
				adapterData.addAll(result);
				adapter.setData(adapterData);
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// Without a network the footer is stopped and no task starts, so currentPage does not
		// change.
		if (!mresult.checkNetState(this)) {
			MyToast.makeText(MessagePrivateActivity.this, "网络不给力", 0, 0).show();
			privateMsgList.stopLoadMore();
			return;
		} else {
			new PrivateMsgTaks().execute();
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
