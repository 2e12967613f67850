/*
 * Shows a paged list of followed accounts: the signed-in user's own, or another user's when a
 * "uid" extra is present. Loads run on new threads that advance the shared page counter, call the
 * API and store errno/errstr in the shared mresult. Each load posts a what == 1 message to the
 * main-thread Handler, and arg1 tells it to rebuild the list (1), append (2) or do nothing (0,
 * after a failed call or parse). The Handler dismisses the progress dialog every time but changes
 * the list only when mresult reports success. init creates the Handler before starting the first
 * load.
 */
package com.garlelia.android.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.garlelia.android.R;
import com.garlelia.android.adapter.MyFollowAdapter;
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
 * 我 的 关 注 页 面 
 *
 */
public class MyFollowActivity extends FatherActivity implements XListView.IXListViewListener {
	private Mresult mresult = new Mresult();
	private final String TAG = getClass().getSimpleName();
	private XListView MyFollowList;
	private Handler handler;
	private MyFollowAdapter adapter;
	private List<Map<String, Object>> list;
	/**
	 * Pre-incremented before every request, so the first call asks for page 1 and each load-more
	 * asks for the next.
	 */
	private int page = 0;
	private Intent intent;
	/**
	 * When set, the title becomes "TA的关注" and the first page comes from hisFollow instead of
	 * myFollow.
	 */
	private String uid;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_my_follow);
		setTitleBar();
		intent = getIntent();
		init();
	}

	private void init() {
		MyFollowList = (XListView)findViewById(R.id.xlv_my_follow_list);
		addEmptyView(this, MyFollowList, " ");
		uid = intent.getStringExtra("uid");
		title = (TextView) findViewById(R.id.tv_my_follow_title);
		if(uid!=null) {
			title.setText("TA的关注");
		}
		// Loading more starts disabled, and the reply checks below can only turn it off.
		MyFollowList.setPullRefreshEnable(false);
		MyFollowList.setPullLoadEnable(false);
		MyFollowList.setXListViewListener(this);
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					stopProgressDialog();
					if (mresult.isRight()) {
							// A first load creates a new list and adapter; the adapter gets the
							// login name only when signed in.
							if(msg.arg1 == 1){
								JSONArray  jsonArray = (JSONArray) msg.obj;
								list = DataDealUtil.JSONArrayToList(MyFollowActivity.this,jsonArray);
								if(isLogin) {
									adapter = new MyFollowAdapter(MyFollowActivity.this,list,uid,account.getUsername());
								} else {
									adapter = new MyFollowAdapter(MyFollowActivity.this,list,uid);
								}
								MyFollowList.setAdapter(adapter);
								adapter.notifyDataSetChanged();
							}
							// Appending needs list and adapter built by an earlier arg1 == 1
							// message.
							if(msg.arg1 == 2){
								JSONArray  jsonArray = (JSONArray) msg.obj;
								List<Map<String, Object>> temp = DataDealUtil.JSONArrayToList(MyFollowActivity.this,jsonArray);
								list.addAll(temp);
								adapter.setData(temp);
								adapter.notifyDataSetChanged();
							}
					}
				}
			}
		};
		getData();
	}

	private void getData() {
		if (!mresult.checkNetState(this)) {
			AppUtils.logInfo(TAG, "检查网络 网路不给力...11111111111");
			MyToast.makeText(this, "网络不给力", 0, 0).show();
		} else {
			startProgressDialog(this, "数据加载中");
			new Thread(new Runnable() {

				@Override
				public void run() {
					Message msg = handler.obtainMessage();
					JSONObject json;
					try {
						if(uid!=null) {
							json = new API(MyFollowActivity.this).hisFollow(++page,uid, isLogin);
						} else {
							json = new API(MyFollowActivity.this).myFollow(++page);
						}
						try {
							mresult.setError(json.getInt("errno"), json.getString("errstr"));
							if (!mresult.isRight()) {
								mresult.printError("我的精选社  数据错误");
							} else {
								// Page values are compared as strings, e.g. "5" and "5" switch
								// pull-to-load off.
								if (json.getJSONObject("data").getString("page").equals(json.getJSONObject("data").getString("max_page"))) {
									MyFollowList.setPullLoadEnable(false);
								}
								msg.obj = json.getJSONObject("data").getJSONArray("follows_list");
								msg.arg1 = 1;
								TextCacheUtil.writeMyFollow(json.toString());
							}
						} catch (JSONException e) {
							mresult.printError("APIException:"+e.getMessage());
						}  
					} catch (APIException e) {
						mresult.printError("APIException:"+e.getMessage());
					} finally { 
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
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				JSONObject json  = null;
				try {
					// Later pages always use myFollow, even when a uid was passed. No network
					// check or dialog is used here, and the rows are appended via arg1 == 2.
					json = new API(MyFollowActivity.this).myFollow(++page);
					try{
						mresult.setError(json.getInt("errno"), json.getString("errstr"));
						if (!mresult.isRight()) {
							mresult.printError("我的精选社  数据错误");
						} else {
							if(json.getJSONObject("data").getString("page").equals(json.getJSONObject("data").getString("max_page"))) {
								MyFollowList.setPullLoadEnable(false);
							}
							msg.obj = json.getJSONObject("data").getJSONArray("follows_list");
							msg.arg1 = 2;
							TextCacheUtil.writeMyFollow(json.toString());
						}
					}catch (JSONException e) {
						mresult.printError("APIException:"+e.getMessage());
					}  
				} catch (APIException e) {
					mresult.printError("APIException:"+e.getMessage());
				} finally {
					msg.what = 1;
					msg.sendToTarget();
				}
			}
		}).start();
	}

}
