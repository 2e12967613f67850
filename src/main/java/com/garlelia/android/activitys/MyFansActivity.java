/*
 * Shows a paged list of fans: the signed-in user's own, or another user's when a "uid" extra is
 * present. Each load runs on a new thread that bumps the shared page counter, calls the API and
 * records errno/errstr in the shared mresult. It then posts a what == 1 message whose arg1 picks
 * the action: 1 builds a fresh adapter, 2 appends rows, and 0 (failed call or parse) changes
 * nothing. The Handler always dismisses the progress dialog but touches the list only when mresult
 * reports success. init creates that Handler before the first load, so it must run before any
 * worker posts to it.
 */
package com.garlelia.android.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.garlelia.android.R;
import com.garlelia.android.adapter.MyFansAdapter;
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
 * 我 的 粉 丝 页 面
 *
 */
public class MyFansActivity extends FatherActivity implements XListView.IXListViewListener{

	private Mresult mresult = new Mresult();
	private final String TAG = getClass().getSimpleName();
	private XListView MyFansList;
	private Handler handler;
	private MyFansAdapter adapter;
	private List<Map<String, Object>> list;
	/**
	 * Holds the last page requested. It starts at 0 and is pre-incremented before each call, so
	 * the first request asks for page 1 and each later one asks for the next.
	 */
	private int page = 0;
	private Intent intent;
	/**
	 * Null means the user's own fans; otherwise it picks the "TA" title and the hisFans call.
	 */
	private String uid;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_my_fans);
		setTitleBar();
		intent = getIntent();
		init();
	}

	private void init() {
		MyFansList = (XListView)findViewById(R.id.xlv_my_fans_list);
		addEmptyView(this, MyFansList, " ");
		uid = intent.getStringExtra("uid");
		title = (TextView) findViewById(R.id.tv_my_fans_title);
		if(uid!=null) {
			title.setText("TA的粉丝");
		}
		// Both pull gestures start disabled; the load code below only ever turns loading off.
		MyFansList.setPullRefreshEnable(false);
		MyFansList.setPullLoadEnable(false);
		MyFansList.setXListViewListener(this);
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					stopProgressDialog();
					if (mresult.isRight()) {
						// arg1 == 1 is a first load, which rebuilds list and adapter; the login
						// name is passed only when signed in.
						if(msg.arg1 == 1){
							JSONArray  jsonArray = (JSONArray) msg.obj;
							list = DataDealUtil.JSONArrayToList(MyFansActivity.this,jsonArray);
							if(isLogin) {
								adapter = new MyFansAdapter(MyFansActivity.this,list,isLogin,uid,account.getUsername());
							} else {
								adapter = new MyFansAdapter(MyFansActivity.this,list,isLogin,uid);
							}
							MyFansList.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						}
						// arg1 == 2 appends and relies on list and adapter from an earlier arg1 ==
						// 1 message.
						if(msg.arg1 == 2){
							JSONArray  jsonArray = (JSONArray) msg.obj;
							List<Map<String, Object>> temp = DataDealUtil.JSONArrayToList(MyFansActivity.this,jsonArray);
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
							json = new API(MyFansActivity.this).hisFans(++page,uid, isLogin);
						} else {
							json = new API(MyFansActivity.this).myFans(++page);
						}
						try {
							mresult.setError(json.getInt("errno"), json.getString("errstr"));
							if (!mresult.isRight()) {
								mresult.printError("我的粉丝  数据错误");
							} else {
								// Pages are compared as strings, e.g. page "3" and max_page "3"
								// switch pull-to-load off.
								if (json.getJSONObject("data").getString("page").equals(json.getJSONObject("data").getString("max_page"))) {
									MyFansList.setPullLoadEnable(false);
								}
								msg.obj = json.getJSONObject("data").getJSONArray("fans_list");
								msg.arg1 = 1;
								TextCacheUtil.writeMyFans(json.toString());
							}
						} catch (JSONException e) {
							mresult.printError("JSONException:"+e.getMessage());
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
	protected void onStart() {
		super.onStart();
		// setLoginState runs only once the first page has built the adapter, e.g. when the
		// activity returns to the foreground.
		if(adapter != null) {
			setLoginState();
		}
	}

	@Override
	public void onLoadMore() {
		// Unlike getData, this skips the network check and progress dialog. It posts the same what
		// == 1 message with arg1 == 2, so the rows are appended.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				JSONObject json  = null;
				try {
					json = new API(MyFansActivity.this).myForum(++page);
					try{
						mresult.setError(json.getInt("errno"), json.getString("errstr"));
						if (!mresult.isRight()) {
							mresult.printError("我的粉丝  数据错误");
						} else {
							if(json.getJSONObject("data").getString("page").equals(json.getJSONObject("data").getString("max_page"))) {
								MyFansList.setPullLoadEnable(false);
							}
							msg.obj = json.getJSONObject("data").getJSONArray("fans_list");
							msg.arg1 = 2;
							TextCacheUtil.writeMyPersonalCenter(json.toString());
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
