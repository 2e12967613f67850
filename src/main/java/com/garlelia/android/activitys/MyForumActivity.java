/*
 * Shows a paged list of forums, either the user's own or, when the launching intent carries a uid,
 * another user's, fetched through API.myForum or API.hisForum. getData and onLoadMore each run the
 * request on a worker thread, store max_page and the forum_list array, and post a what=1 message
 * to the main-thread handler; arg1 is 1 for the first page, 2 for an appended page, or stays 0 on
 * failure. The handler rebuilds or extends the adapter's list and turns off load-more once page
 * reaches maxPage. The shared page counter is incremented before each request and stepped back
 * when a request fails, so the same page is asked for again.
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
import com.garlelia.android.adapter.MyForumAdapter;
import com.garlelia.android.appwidget.API;
import com.garlelia.android.appwidget.APIException;
import com.garlelia.android.appwidget.MyApplication;
import com.garlelia.android.bean.Mresult;
import com.garlelia.android.utils.AppUtils;
import com.garlelia.android.utils.DataDealUtil;
import com.garlelia.android.view.MyToast;
import com.garlelia.android.view.XListView;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: MyForumActivity
 * @Description: 我的精选社
 */
public class MyForumActivity extends FatherActivity implements XListView.IXListViewListener{
	private XListView MyForumList;
	private List<Map<String, Object>> list;
	private Mresult mresult=new Mresult();
	private final String TAG=getClass().getSimpleName();
	private MyForumAdapter adapter;
	private Handler handler;
	private Intent intent;
	/**
	 * Last page requested; the pre-increment in the request code means the first request asks for
	 * page 1, and a failed request decrements it again in the handler.
	 */
	private int page=0;//用来接收当前页数
	/**
	 * Set from data.max_page on each successful reply; when page equals it, load-more is turned
	 * off.
	 */
	private int maxPage=0;//用来接显示最大页数
	private String uid;
	private TextView title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_my_forum);
		setTitleBar();
		intent=getIntent();
		init();
	}
	
	/**
	 * 初始化
	 */
	private void init( ) {
		MyForumList = (XListView) findViewById(R.id.xlv_my_forum_list);
		addEmptyView(this, MyForumList, " ");//在加载这个列表的时候加载提示图片
		// A non-null uid switches both the title and the request to the other user's forums.
		uid=intent.getStringExtra("uid");
		title=(TextView) findViewById(R.id.tv_my_forum_title);//TA的精选社 标题
		if(uid!=null){//查看他人的精选社时修改标题
			title.setText("TA的精选社");
		}
		MyForumList.setPullRefreshEnable(false);//下拉刷新
		MyForumList.setPullLoadEnable(true);//上拉加载
		MyForumList.setXListViewListener(this);
		//创建消息消息处理handler
		handler=new Handler(){
			public void handleMessage(android.os.Message msg){
				super.handleMessage(msg);
				if(msg.what==1){
					//关闭数据加载进度条
					stopProgressDialog();
					// arg1 is only set to 1 or 2 on success, so a message from obtainMessage keeps
					// arg1 0 when the request or the JSON parsing failed.
					if(msg.arg1==0){//没有取到这一页：停止加载，下次重新请求这一页
						page--;
						MyForumList.stopLoadMore();
					}
					if(mresult.isRight()){
						//停止加载更多事件
						MyForumList.stopLoadMore();
						// Example: max_page 3; after the third successful fetch page is 3, so
						// pulling up no longer loads.
						if(page==maxPage){
							MyForumList.setPullLoadEnable(false);//显示全部数据的时候不允许刷新
						}
						if(msg.arg1==1){//arg1=1 此handler是用来获取数据的
							JSONArray jsonArray = (JSONArray) msg.obj;
							list = DataDealUtil.JSONArrayToList(MyForumActivity.this, jsonArray);
							adapter = new MyForumAdapter(MyForumActivity.this, list);
							MyForumList.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						}
						// Appends to the existing list, so it needs the list and adapter created
						// by an earlier arg1 1 message.
						if(msg.arg1==2){
							JSONArray jsonArray = (JSONArray) msg.obj;
							List<Map<String, Object>> temp = DataDealUtil.JSONArrayToList(MyForumActivity.this, jsonArray);
							//在原来的数据上追加数据
							list.addAll(temp);
							adapter.setData(list);
							adapter.notifyDataSetChanged();//通知数据发生变化
						}
					}
				}
			}
		};
		getData(); //开启线程获取数据
		MyForumList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				TextView fid=(TextView) view.findViewById(R.id.tv_fid);
				// When opened with startActivityForResult, the tapped row's fid and name are
				// returned to the caller instead of opening the forum detail; fid is parsed from
				// the row's tv_fid text, so that text must hold an integer.
				if (getCallingActivity() != null) {// 作为精选社选择器打开：交回选中的精选社
					TextView name = (TextView) view.findViewById(R.id.tv_my_forum_forumname);
					setResult(R.layout.activity_my_forum, new Intent().putExtra("fid", Integer.parseInt(fid.getText().toString()))
							.putExtra("forumName", name.getText().toString()));
					finish();
					return;
				}
					Intent intent=new Intent(MyForumActivity.this,ForumDetailActivity.class);
					intent.putExtra("fid", Integer.parseInt(fid.getText().toString()));
					startActivity(intent);
					overridePendingTransition(R.layout.push_left_in, R.layout.push_left_out);

			}
			
		});
	}
	/**
	 * 获取数据的方法，开启一个线程获取数据，发送到handle处理
	 */
	private void getData(){
		//检测网络是否畅通
		if(!mresult.checkNetState(this)){
			AppUtils.logInfo(TAG, "检查网络 网路不给力...11111111111");
			MyToast.makeText(this, "网络不给力", 0, 0).show();
		}else {//开启多线程获取数据
			startProgressDialog(this, "数据加载中");
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					Message msg=handler.obtainMessage();
					try {
						JSONObject json;
						if(uid!=null){
							json = new API(MyForumActivity.this).hisForum(++page,uid,isLogin);
						}else{
						json= new API(MyForumActivity.this).myForum(++page);
						}
						try{
							//重新赋值
							mresult.setError(json.getInt("errno"), json.getString("errstr"));
							if(!mresult.isRight()){
								mresult.printError("我的精选社  数据错误");
							}else{
								//取出分页
								maxPage=json.getJSONObject("data").getInt("max_page");
								msg.obj = json.getJSONObject("data").getJSONArray("forum_list");
								msg.arg1 = 1;
							}
						}catch (JSONException e) {
							mresult.printError("APIException:"+e.getMessage());
						}
					} catch (APIException e1) {
						mresult.printError("APIException:"+e1.getMessage());
					} finally{
						// In finally so the handler is always told to close the progress dialog,
						// even after an API or JSON error.
						msg.what = 1;
						msg.sendToTarget();
					}

				}
			}).start();
		}
	}
	
	/**
	 * Pull-to-refresh is disabled in init, so nothing is reloaded here.
	 */
	@Override
	public void onRefresh() {
		
	}

	/**
	 * 加载更多数据
	 */
	@Override
	public void onLoadMore() {
		// Same request as getData but without the network check or progress dialog, and tagged
		// arg1 2 so the handler appends the page.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Message msg=handler.obtainMessage();
				try {
					JSONObject json;
					if(uid!=null){
						json=new API(MyForumActivity.this).hisForum(++page,uid,isLogin);
					}else{
					json=new API(MyForumActivity.this).myForum(++page);
					}
					try{
						//重新赋值
						mresult.setError(json.getInt("errno"), json.getString("errstr"));
						if(!mresult.isRight()){
							mresult.printError("我的精选社  数据错误");
						}else{
							//取出分页
							maxPage=json.getJSONObject("data").getInt("max_page");
							msg.obj = json.getJSONObject("data").getJSONArray("forum_list");
							msg.arg1 = 2;
						}
					}catch (JSONException e) {
						mresult.printError("APIException:"+e.getMessage());
					}
				} catch (APIException e1) {
					mresult.printError("APIException:"+e1.getMessage());
				} finally{
					msg.what = 1;
					msg.sendToTarget();
				}
			}
		}).start();
	}

}
