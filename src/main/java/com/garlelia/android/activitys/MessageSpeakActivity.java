/*
 * Shows the user's message list in a pull-to-refresh XListView, loading pages through one
 * AsyncTask that shares currentPage and maxPage with the activity. A refresh sets currentPage to
 * 0, so the task tries the cached first page before calling the API. Load-more keeps currentPage,
 * so the task requests the next page. The task builds a new adapter for page 1 and appends later
 * pages to adapterData. Tapping a row opens a dialog that can open that row's forum screen.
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
import com.garlelia.android.adapter.SpeakMsgAdapter;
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
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageSpeakActivity extends FatherActivity implements XListView.IXListViewListener {
	
	private static String TAG = MessageSpeakActivity.class.getSimpleName();
	private XListView speakMsgList;
	private SpeakMsgAdapter adapter;
	/**
	 * Last page loaded; 0 means nothing is loaded, which tells doInBackground to try the cache
	 * before the network.
	 */
	private int currentPage = 0;
	/**
	 * Last page number reported by the server or cache; -1 until the first successful parse sets
	 * it.
	 */
	private int maxPage = -1;
	private Mresult mresult = new Mresult();
	
	/**
	 * Becomes the same list object given to the adapter on page 1, so rows appended here show in
	 * the list and in the item-click lookup.
	 */
	List<Map<String, Object>> adapterData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_message_speak);
		
		speakMsgList = (XListView) findViewById(R.id.message_speak_listview);
		addEmptyView(this, speakMsgList, "暂时没有数据");
		speakMsgList.setPullLoadEnable(true);
		speakMsgList.setPullRefreshEnable(true);
		speakMsgList.setXListViewListener(this); 
		
		adapterData = new ArrayList<Map<String,Object>>();
		
		// First load runs with currentPage 0, so it starts with the cache.
		new SpeakMsgTaks().execute();
	}

	/**
	 * Only index 1 starts an activity; fid is parsed with Integer.valueOf, so a non-numeric fid
	 * throws NumberFormatException.
	 */
	public void setItemDialog(final String fid, final String uid, final String mid, final String submid, final String username){
		
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		build.setItems(new String[]{"回复留言","进入精选社"}, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 1:
					System.out.println("进入精选社");
					Intent intentc = new Intent(MessageSpeakActivity.this, ForumDetailActivity.class);
					intentc.putExtra("fid", Integer.valueOf(fid));
					startActivity(intentc);
					overridePendingTransition(R.layout.push_left_in, R.layout.push_left_out);
					break;
				default:
					break;
				}
			}
		});
		build.show();
	}
	
	class SpeakMsgTaks extends AsyncTask<Void, Void, List<Map<String, Object>>>{

		@Override
		protected void onPreExecute() {
			startProgressDialog(MessageSpeakActivity.this, "数据加载中");
		}
		
		@Override
		protected List<Map<String, Object>> doInBackground(Void... params) {
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			// Cache path: a cached response with errno 0 is returned as page 1 and no network call
			// is made; any other outcome falls through to the API.
			if(currentPage == 0) {  /*读取缓存*/
				AppUtils.logInfo(TAG, "开始读取留言缓存...");
				String s = TextCacheUtil.readMessage(MessageSpeakActivity.this, 1);
				if(s != null) {
					try {
						JSONObject json = new JSONObject(s);
						if(json.getInt("errno") == 0) {
							JSONArray array = json.getJSONObject("data").getJSONArray("mymessage_list");
							data = DataDealUtil.JSONArrayToList(MessageSpeakActivity.this, array);
							// Marks page 1 as loaded so the next load-more asks for page 2.
							currentPage = 1;
							maxPage = json.getJSONObject("data").getInt("max_page");
							return data;
						}
					} catch (JSONException e) {
						System.out.println("JSONException:" + e.getMessage());
					}
				} 
			}
			AppUtils.logInfo(TAG, "读取留言缓存失败...");
			try {
				API api = new API(MessageSpeakActivity.this);
				// Pre-increment picks the page: a refresh with no usable cache goes from 0 to 1,
				// and a load-more after page 3 requests page 4. currentPage advances even if the
				// call throws.
				JSONObject json = api.getLeftwordsMessage(++currentPage);
				try {
					// maxPage is read before errno is checked, so it updates whenever the response
					// has data.max_page.
					maxPage = json.getJSONObject("data").getInt("max_page");
					if(json.getInt("errno") != 1) { 
						JSONArray array = json.getJSONObject("data").getJSONArray("mymessage_list");
						// An empty page returns null, and onPostExecute then leaves the list and
						// adapter untouched.
						if(array.toString().equals("[]")) {
							return null;
						}
						data = DataDealUtil.JSONArrayToList(MessageSpeakActivity.this, array);
						// The response is cached under the same key the page-0 path reads,
						// whatever page it came from.
						TextCacheUtil.writeMessage(json.toString(), 1);
					}
				} catch (JSONException e) {
					AppUtils.systemOut("JSONException错误：" + e.getMessage());
				}
			} catch (APIException e) {
				AppUtils.systemOut("APIException错误：" + e.getMessage());
			}
			// On an API or JSON failure the empty, non-null list is returned and goes through
			// onPostExecute like a page with no rows.
			return data;
		}
		
		@Override
		protected void onPostExecute(final List<Map<String, Object>> result) {
			stopProgressDialog();
			if(result != null) {
				speakMsgList.stopRefresh();
				// Example: with maxPage 3, loading page 3 turns the load-more footer off.
				if(maxPage == currentPage) { /*判断总页数与当前页数，阻止数据加载更多*/
					speakMsgList.setPullLoadEnable(false);
				}
				// Page 1 comes from either the cache or the network; both replace the adapter and
				// adapterData.
				if(currentPage == 1) { /*初次进入or刷新*/
					adapter = new SpeakMsgAdapter(MessageSpeakActivity.this);
					adapter.setData(adapterData = result);
					speakMsgList.setAdapter(adapter);
					speakMsgList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> arg0,
									View arg1, int arg2, long arg3) {
								// Positions are shifted down by one, so position 1 reads result
								// index 0. result is the list adapterData points to, so appended
								// rows are found too.
								String fid = result.get(arg2 - 1).get("fid").toString();
								String mid = result.get(arg2 - 1).get("mid").toString();
								String submid = result.get(arg2 - 1).get("submid").toString();
								String uid = result.get(arg2 - 1).get("uid").toString();
								String username = result.get(arg2 - 1).get("username").toString();
								setItemDialog(fid,uid, mid, submid,username);
							}
					}); 
				} else if(currentPage > 1) {
					speakMsgList.stopLoadMore();
					adapterData.addAll(result);
				}
				adapter.notifyDataSetChanged();
			}
		}
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isOnKeyDown;
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			finish();
			isOnKeyDown = true;
		} else {
			/** 调用onKeyDown，不处理该事件 */
			isOnKeyDown = super.onKeyDown(keyCode, event);
		}
		return isOnKeyDown;
	}

	@Override
	public void onRefresh() {
		// Resetting to 0 sends the next task through the cache path first.
		currentPage = 0;
		new SpeakMsgTaks().execute();
	}

	@Override
	public void onLoadMore() {
		// With no network the footer's loading state is stopped at once and currentPage is
		// unchanged, so the next attempt asks for the same page.
		if(!mresult.checkNetState(this)) {
			MyToast.makeText(this, "网络不给力", 0, 0).show();
			speakMsgList.stopLoadMore();
		} else {
			new SpeakMsgTaks().execute();
		}
	}

}
