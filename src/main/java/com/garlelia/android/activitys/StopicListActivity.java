/*
 * Lists the threads of one topic, identified by the fid and topicid intent extras, in an XListView
 * that supports only load-more. The first page comes from TextCacheUtil's cache when present;
 * otherwise a worker thread fetches and caches it. Either way it reaches the handler as what 1,
 * arg1 1, which builds the header, adapter and footer. onLoadMore fetches the next page, and the
 * handler appends it on arg1 3 or undoes the page step on arg1 4. currentPage and maxPage are
 * shared between worker threads and the handler.
 */
package com.garlelia.android.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlelia.android.R;
import com.garlelia.android.adapter.StopicListAdapter;
import com.garlelia.android.appwidget.API;
import com.garlelia.android.appwidget.APIException;
import com.garlelia.android.appwidget.MyApplication;
import com.garlelia.android.bean.Mresult;
import com.garlelia.android.utils.AppUtils;
import com.garlelia.android.utils.DataDealUtil;
import com.garlelia.android.utils.ImageCacheUtil;
import com.garlelia.android.utils.TextCacheUtil;
import com.garlelia.android.view.MyToast;
import com.garlelia.android.view.XListView;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专题下的贴子列表页面
 */
public class StopicListActivity extends FatherActivity implements
		XListView.IXListViewListener {
	private XListView stopicList;
	/**
	 * Number of the last page requested; requests pre-increment it, so the first fetch asks for
	 * page 1.
	 */
	private int currentPage = 0;
	/**
	 * Taken from the server's max_page; 0 is treated as having no further pages.
	 */
	int maxPage = 0;
	private Handler handler;
	private StopicListAdapter stopicListAdapter;
	private List<Map<String, Object>> adapterData;

	private Mresult mresult = new Mresult();
	private final String TAG = getClass().getSimpleName();
	private int fid;
	private int topicid;
	private TextView stopic_list_titlename;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_stopic_list);
		setTitleBar();
		init();
	}

	private void init() {
		stopicList = (XListView) findViewById(R.id.xlv_stopic_list);
		stopic_list_titlename = (TextView) findViewById(R.id.stopic_list_titlename);
		stopicList.setPullLoadEnable(true);
		stopicList.setPullRefreshEnable(false);
		stopicList.setXListViewListener(this);
		Intent intent = getIntent();
		// -1 marks a missing extra; if either id is missing, nothing loads and the empty view
		// shows a parameter error.
		fid = intent.getIntExtra("fid", -1);
		topicid = intent.getIntExtra("topicid", -1);

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					if (msg.arg1 == 1) {
						// Turns off load-more once the shown page is the last one. Example:
						// max_page 1 with currentPage 1 disables it right away.
						if (maxPage == currentPage || maxPage == 0) {
							stopicList.setPullLoadEnable(false);
						}
						try {
							JSONObject data = (JSONObject) msg.obj;
							// The header is added before setAdapter, which ListView required on
							// older platform versions.
							addHeadView(data);
							JSONArray postArray = data
									.getJSONArray("stopic_threads");
							stopicListAdapter = new StopicListAdapter(
									StopicListActivity.this, handler, fid);

							adapterData = DataDealUtil.JSONArrayToList(
									StopicListActivity.this, postArray);
							stopicListAdapter.setData(adapterData);
							stopicList.setAdapter(stopicListAdapter);
							addFootView(data);
							stopicListAdapter.notifyDataSetChanged();
							AppUtils.logInfo(TAG, "投稿列表UI更新成功...");
						} catch (JSONException e) {
							mresult.printError("APIException:" + e.getMessage());
						}
					} else if (msg.arg1 == 4) {// 载入更多失败：停止加载，下次重新取这一页
						currentPage--;
						stopicList.stopLoadMore();
					} else if (msg.arg1 == 3) {
						// arg1 3 carries an additional page; the list grows in place instead of
						// being rebuilt.
						if (maxPage == currentPage) {
							stopicList.setPullLoadEnable(false);
						}
						JSONObject data = (JSONObject) msg.obj;
						try {
							stopicList.stopLoadMore();
							JSONArray postArray = data
									.getJSONArray("stopic_threads");
							adapterData.addAll(DataDealUtil.JSONArrayToList(
									StopicListActivity.this, postArray));
							stopicListAdapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
							mresult.printError("APIException:" + e.getMessage());
						}
					}
				}
			}
		};
		if (fid != -1 && topicid != -1) {
			// A cache hit counts as page 1 and returns early, so no network request is made for
			// the first page.
			String s = TextCacheUtil.readPostList(this, fid, topicid);
			if (s != null) {
				try {
					Message msg = Message.obtain(handler);
					JSONObject json = new JSONObject(s);
					// Setting 1 here makes the next load-more request page 2.
					currentPage = 1;
					maxPage = json.getJSONObject("data").getInt("max_page");
					msg.what = 1;
					msg.arg1 = 1;
					msg.obj = json.getJSONObject("data");
					msg.sendToTarget();
					AppUtils.logInfo(TAG, "读取到了投稿列表缓存...");
					return;
				} catch (JSONException e1) {
					mresult.printError("APIException:" + e1.getMessage());
				}
			}
			if (!mresult.checkNetState(this)) {
				MyToast.makeText(this, "网络不给力", 0, 0).show();
			} else {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							API api = new API();
							JSONObject json = api
									.getPostList(fid, topicid, ++currentPage);
							mresult.setErrno(json.getInt("errno"));
							if (mresult.isRight()) {
								maxPage = json.getJSONObject("data").getInt("max_page");
								Message msg = Message.obtain(handler);
								msg.arg1 = 1;
								msg.what = 1;
								msg.obj = json.getJSONObject("data");
								msg.sendToTarget();
								// Writes the whole response, including errno, after the message is
								// sent; the cache reader then extracts its data object.
								TextCacheUtil.writePostList(json.toString(),
										fid, topicid);
							}
						} catch (APIException e) {
							mresult.printError("APIException:" + e.getMessage());
						} catch (JSONException e) {
							mresult.printError("APIException:" + e.getMessage());
						}
					}
				}).start();
			}
		} else {
			addEmptyView(this, stopicList, "参数错误");
		}
	}
	/**
	 * Fills the header from the stopic object; the topic name also goes into the title bar with a
	 * prefix, and the banner loads through ImageCacheUtil.
	 */
	private void addHeadView(JSONObject data) throws JSONException {
		JSONObject topicInfo = data.getJSONObject("stopic");
		View view = LayoutInflater.from(this).inflate(R.layout.activity_stopic_list_header_item, null);
		ImageView banner = (ImageView) view.findViewById(R.id.iv_stopic_list_banner);
		TextView topicName = (TextView) view.findViewById(R.id.tv_stopic_list_topicname);
		TextView des = (TextView) view.findViewById(R.id.tv_stopic_list_description);
		topicName.setText(topicInfo.getString("name"));
		stopic_list_titlename.setText("专题:"+topicInfo.getString("name"));
		des.setText(topicInfo.getString("description"));
		String bannerStr = topicInfo.getString("banner");
		ImageCacheUtil.setImageView(bannerStr, banner, this);
		stopicList.addHeaderView(view);
	}
	/**
	 * The footer shows the moderator name, forum name, date and avatar; tapping the forum name
	 * opens ForumDetailActivity for the same fid.
	 */
	private void addFootView(JSONObject data) throws JSONException {
		JSONObject topicInfo = data.getJSONObject("stopic");
		View view = LayoutInflater.from(this).inflate(R.layout.activity_stopic_list_foot_item, null);
		ImageView managerImage = (ImageView) view.findViewById(R.id.iv_stopic_list_Image);
		TextView managerName = (TextView) view.findViewById(R.id.tv_stopic_list_manager);
		TextView modName = (TextView) view.findViewById(R.id.tv_stopic_list_modname);
		TextView time = (TextView) view.findViewById(R.id.tv_stopic_list_foot_time);
		modName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(StopicListActivity.this, ForumDetailActivity.class);
				intent.putExtra("fid", fid);
				startActivity(intent);
				overridePendingTransition(R.layout.push_left_in,R.layout.push_left_out);
			}
		});
		managerName.setText(topicInfo.getString("modname"));
		modName.setText(topicInfo.getString("forum_name"));
		time.setText(topicInfo.getString("dateline"));
		String bannerStr = topicInfo.getString("avatar");
		ImageCacheUtil.setImageView(bannerStr, managerImage, this);
		stopicList.addFooterView(view);
	}
	/**
	 * Left empty because pull-to-refresh is disabled in init.
	 */
	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// With no network, stopLoadMore resets the footer and currentPage is left unchanged.
		if (!mresult.checkNetState(this)) {
			MyToast.makeText(this, "网络不给力", 0, 0).show();
			stopicList.stopLoadMore();
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						API api = new API();
						// currentPage is incremented before the request; arg1 4 on failure rolls
						// it back so the same page is retried.
						JSONObject json = api.getPostList(fid, topicid, ++currentPage);
						mresult.setErrno(json.getInt("errno"));
						if (mresult.isRight()) {
							Message msg = Message.obtain(handler);
							msg.arg1 = 3;
							msg.what = 1;
							msg.obj = json.getJSONObject("data");
							msg.sendToTarget();
							if (currentPage == 1) {// 只缓存第一页
								TextCacheUtil.writePostList(json.toString(), fid,
										topicid);
							}
						} else {
							// A nonzero errno is treated like an exception: arg1 4 undoes the page
							// step.
							handler.obtainMessage(1, 4, 0).sendToTarget();
						}
					} catch (APIException e) {
						mresult.printError("APIException:" + e.getMessage());
						handler.obtainMessage(1, 4, 0).sendToTarget();
					} catch (JSONException e) {
						mresult.printError("APIException:" + e.getMessage());
						handler.obtainMessage(1, 4, 0).sendToTarget();
					}
				}
			}).start();
		}
	}
}
