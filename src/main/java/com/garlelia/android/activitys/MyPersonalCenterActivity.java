/*
 * Builds a personal-center screen: a list header showing the user's profile fields, counts and
 * avatar, buttons that open related screens, and a list filled from the reply's forum_list.
 * getHeadData first tries a cached copy of the personal-center JSON; if it parses, that copy is
 * shown and no network request is made. Otherwise a worker thread calls API.myPersonalCenter,
 * writes a good reply to the cache, stores it in headJson and posts a what=1, arg1=1 message. The
 * main-thread handler fills the header from headJson and then sets a new adapter built from the
 * forum_list array carried in the message.
 */
package com.garlelia.android.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlelia.android.R;
import com.garlelia.android.adapter.MyPersonalCenterAdapter;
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

/*
 * 我的个人中心
 **/
public class MyPersonalCenterActivity extends FatherActivity implements XListView.IXListViewListener{
	private XListView CenterList;
	private List<Map<String, Object>> list;
	private Mresult mresult=new Mresult();
	private final String TAG=getClass().getSimpleName();
	private MyPersonalCenterAdapter adapter;
	private Handler handler;
	private View header;//用来接收列表头view
	private TextView tv_center_head_username,tv_center_head_provice,tv_center_head_signature,tv_center_head_sex,
		tv_center_head_stage,tv_center_head_industry;//头部用来显示个人基本信息的textView控件
	private TextView tv_center_head_forums_num,tv_center_head_threads_num,tv_center_head_follows_num,tv_center_head_fans_num;
	private ImageView iv_center_head_avatar;//用户头像
	private LinearLayout ll_center_head_my_fans,ll_center_head_my_thread,ll_center_head_my_follow,ll_center_head_my_forum;
	private ImageButton ib_center_head_edit;
	private LayoutInflater inflater;
	/**
	 * Whole reply or cached copy whose data.user_info fills the header; it is set before the
	 * message is posted so the handler reads the matching reply.
	 */
	private JSONObject headJson;//用来接收头部数据
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_personal_center);
		setTitleBar();
		init();
	}
	
	/**
	 * 初始化
	 */
	@SuppressLint("HandlerLeak")
	private void init(){
		inflater=LayoutInflater.from(this);
		CenterList=(XListView) findViewById(R.id.xlv_personal_center_list);
		// The whole list comes from one reply, so both pull gestures are turned off.
		CenterList.setPullLoadEnable(false);
		CenterList.setPullRefreshEnable(false);
		CenterList.setXListViewListener(this);
		//创建消息消息处理handler
		handler=new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if(msg.what==1){
					//关闭数据加载进度条
					stopProgressDialog();
					// On a failed network call arg1 stays 0, so nothing is drawn and only the
					// progress dialog is closed.
					if(mresult.isRight()){
						if(msg.arg1==1){
							try {
								// A missing user_info key only logs the exception; the list below
								// is still built from the forum_list array.
								sendAndDealData(headJson,msg);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							JSONArray jsonArray = (JSONArray) msg.obj;
							//jsonArray 获取得到的list是用来刷新ListView
							list = DataDealUtil.JSONArrayToList(MyPersonalCenterActivity.this, jsonArray);
							// The adapter gets both the converted list and the raw JSONArray.
							adapter = new MyPersonalCenterAdapter(list, MyPersonalCenterActivity.this,jsonArray);
							CenterList.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
		};
		getHeadData();//获取头布局的数据
	}
	
	/**
	 * 获取头布局数据
	 */
	private void getHeadData(){
		//如果缓存中有，则读，并发送到获取数据
		String result =TextCacheUtil.readMyPersonalCenter(this);
		// Runs before either branch posts a message, so the header's views exist when the handler
		// fills them, and the header is attached before any adapter is set.
		initHeaderView();//初始化listView 头布局控件
		if(result!=null){
			try {
				JSONObject jsonObject = new JSONObject(result);
				// The handler was created on the main thread in init, so this message is only
				// handled after the current call returns, by which time the errno below has been
				// set.
				Message msg=handler.obtainMessage();
				headJson=jsonObject;//用来当前接收数据
				msg.obj =jsonObject.getJSONObject("data").getJSONArray("forum_list");
				msg.arg1=1;
				msg.what=1;
				msg.sendToTarget();
				// The cached path never calls setError, so errno is set here for the handler's
				// isRight check.
				mresult.setErrno(0);
				return;
			} catch (JSONException e) {
				//json异常的时候只记录日志，继续从网络获取
				AppUtils.logInfo(TAG, e.getMessage());
				e.printStackTrace();
			}
		}
		//检测网络是否畅通
		if(!mresult.checkNetState(this)){
			// With no network and no usable cache, only a toast is shown and the list stays empty.
			AppUtils.logInfo(TAG, "检查网络 网路不给力...11111111111");
			MyToast.makeText(this, "网络不给力", 0, 0).show();
		}else {//开启多线程获取数据
			startProgressDialog(this, "数据加载中");
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					Message msg=handler.obtainMessage();
					try {
						JSONObject json = new API(MyPersonalCenterActivity.this).myPersonalCenter();
						try{
							//重新赋值
							mresult.setError(json.getInt("errno"), json.getString("errstr"));
							if(!mresult.isRight()){
								mresult.printError("我的个人中心  数据错误");
							}else{
								// Only a reply that passed the errno check is kept in headJson and
								// written to the cache, so a later visit reads it in getHeadData
								// instead of calling the API; headJson is written before
								// sendToTarget, so the handler sees it.
								headJson=json;
								msg.obj = json.getJSONObject("data").getJSONArray("forum_list");
								msg.arg1 = 1;
								//将获取数据写入缓存
								TextCacheUtil.writeMyPersonalCenter(json.toString());
							}
						}catch (JSONException e) {
							mresult.printError("APIException:"+e.getMessage());
						}
					} catch (APIException e1) {
						mresult.printError("APIException:"+e1.getMessage());
					} finally{
						// Sent from finally so the progress dialog is closed after any outcome.
						msg.what = 1;
						msg.sendToTarget();
					}

				}
			}).start();
		}
	}
	
	/**
	 * 将获取的数据分派到相关控件中
	 * @param jsonObject
	 * @throws JSONException 
	 */
	private void sendAndDealData(JSONObject jsonObject,Message msg) throws JSONException{
		// Every key read here must exist in user_info, or getString throws and the fields after it
		// stay unset; counts are shown as returned, the other fields after a Chinese label prefix.
		JSONObject json = jsonObject.getJSONObject("data").getJSONObject("user_info");
		tv_center_head_username.setText(json.getString("username"));
		tv_center_head_provice.setText("地域:"+json.getString("province"));
		tv_center_head_industry.setText("行业:"+json.getString("industry"));
		tv_center_head_stage.setText("年龄:"+json.getString("stage"));
		tv_center_head_sex.setText("性别:"+json.getString("sex"));
		tv_center_head_signature.setText("简介:"+json.getString("signature"));
		tv_center_head_forums_num.setText(json.getString("forums"));
		tv_center_head_threads_num.setText(json.getString("threads"));
		tv_center_head_follows_num.setText(json.getString("follows"));
		tv_center_head_fans_num.setText(json.getString("fans"));
		//设置用户头像
		ImageCacheUtil.setImageView(json.getString("avatar") , iv_center_head_avatar, this);
	
	}
	

	/**
	 * 初始化listView所需头布局代码
	 */
	private void initHeaderView() { 
		// Inflated with a null parent; the views are kept in fields because sendAndDealData fills
		// them later.
		header = inflater.inflate(R.layout.activity_personal_center_head_item, null);
		//用户信息
		tv_center_head_username=(TextView) header.findViewById(R.id.tv_center_head_username);
		tv_center_head_provice=(TextView) header.findViewById(R.id.tv_center_head_provice);
		tv_center_head_industry=(TextView) header.findViewById(R.id.tv_center_head_industry);
		tv_center_head_stage=(TextView) header.findViewById(R.id.tv_center_head_stage);
		tv_center_head_sex=(TextView) header.findViewById(R.id.tv_center_head_sex);
		tv_center_head_signature=(TextView) header.findViewById(R.id.tv_center_head_signature);
		//精选社等信息
		tv_center_head_forums_num=(TextView) header.findViewById(R.id.tv_center_head_forums_num);
		tv_center_head_threads_num=(TextView) header.findViewById(R.id.tv_center_head_threads_num);
		tv_center_head_follows_num=(TextView) header.findViewById(R.id.tv_center_head_follows_num);
		tv_center_head_fans_num=(TextView) header.findViewById(R.id.tv_center_head_fans_num);
		//用户头像
		iv_center_head_avatar=(ImageView) header.findViewById(R.id.iv_center_head_avatar);
		//修改资料按钮
		ib_center_head_edit=(ImageButton) header.findViewById(R.id.ib_center_head_edit);
		//我的中心下面一排按钮( 我的圈子 ，精选贴 ，关注  , 粉丝 )
		ll_center_head_my_fans=(LinearLayout) header.findViewById(R.id.ll_center_head_my_fans);
		ll_center_head_my_thread=(LinearLayout) header.findViewById(R.id.ll_center_head_my_thread);
		ll_center_head_my_forum=(LinearLayout) header.findViewById(R.id.ll_center_head_my_forum);
		ll_center_head_my_follow=(LinearLayout) header.findViewById(R.id.ll_center_head_my_follow);
		//为修改资料按钮及下面一排按钮添加点击事件
		ib_center_head_edit.setOnClickListener(listener);
		ll_center_head_my_fans.setOnClickListener(listener);
		ll_center_head_my_thread.setOnClickListener(listener);
		ll_center_head_my_forum.setOnClickListener(listener);
		ll_center_head_my_follow.setOnClickListener(listener);
		CenterList.addHeaderView(header);
	}
	
	/**
	 * Initialized as a field, so it already exists when initHeaderView attaches it during
	 * onCreate.
	 */
	View.OnClickListener listener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Each case starts one screen with the same slide-in transition; the forum button
			// opens MyForumActivity without a uid extra, so that screen shows the current user's
			// own forums.
			switch(v.getId()){
				case R.id.ib_center_head_edit:
					Intent setIntent=new Intent(MyPersonalCenterActivity.this,EditDatumActivity.class);
					startActivity(setIntent);
					overridePendingTransition(R.layout.push_left_in, R.layout.push_left_out);
					break;
				case R.id.ll_center_head_my_forum:
					Intent forumIntent=new Intent(MyPersonalCenterActivity.this,MyForumActivity.class);
					startActivity(forumIntent);
					overridePendingTransition(R.layout.push_left_in, R.layout.push_left_out);
					break;
				case R.id.ll_center_head_my_thread:
					Intent threadIntent=new Intent(MyPersonalCenterActivity.this,MyThreadActivity.class);
					startActivity(threadIntent);
					overridePendingTransition(R.layout.push_left_in, R.layout.push_left_out);
					break;
				case R.id.ll_center_head_my_follow:
					Intent followIntent=new Intent(MyPersonalCenterActivity.this,MyFollowActivity.class);
					startActivity(followIntent);
					overridePendingTransition(R.layout.push_left_in, R.layout.push_left_out);
					break;
				case R.id.ll_center_head_my_fans:
					Intent fanIntent=new Intent(MyPersonalCenterActivity.this,MyFansActivity.class);
					startActivity(fanIntent);
					overridePendingTransition(R.layout.push_left_in, R.layout.push_left_out);
					break;
			
			}			
		}
	}; 
	
	/**
	 * Empty, as both pull gestures are disabled in init; the same holds for onLoadMore below.
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {

	}
}
