/*
 * Shows the comments of one thread, identified by the fid and tid extras, as a paged ListView,
 * lets a logged-in user post a new comment, and shows a pinned comment in a list header.
 * getCommentByPage loads page 1 from a text cache or any page from API on a worker thread, then
 * posts a Message to handler. On the main thread, handler builds or extends adapterData and
 * configures the header. Worker threads and the handler share currentPage, maxPage, isHaveFirst,
 * firstMap, username and replyid. The handler reads the three fields the worker set before the
 * message was sent.
 */
package com.garlelia.android.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlelia.android.R;
import com.garlelia.android.adapter.ReplyListAdapter;
import com.garlelia.android.appwidget.API;
import com.garlelia.android.appwidget.APIException;
import com.garlelia.android.appwidget.MyApplication;
import com.garlelia.android.bean.Mresult;
import com.garlelia.android.service.FxService;
import com.garlelia.android.utils.AppUtils;
import com.garlelia.android.utils.ChangeTextColor;
import com.garlelia.android.utils.DataDealUtil;
import com.garlelia.android.utils.ImageCacheUtil;
import com.garlelia.android.utils.TextCacheUtil;
import com.garlelia.android.view.KeyboardLayout;
import com.garlelia.android.view.MyToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点评Activity
 */
public class ReplyListActivity extends FatherActivity{

	private final String TAG = getClass().getSimpleName();
	private EditText msgTex;//发表点评的EditText
	private ListView replyList;//点评列表
	private Button bt_user_speak_send;//发送
	private ReplyListAdapter adapter;//点评适配器
	private List<Map<String, Object>> adapterData;//点评适配器数据
	/**
	 * Updated from getLastVisiblePosition each time scrolling comes to rest.
	 */
	private int position;//listview最后可见条目
	/**
	 * Shared by the main thread and worker threads; each response's errno is stored here before
	 * isRight is checked.
	 */
	private Mresult mresult = new Mresult();//返回结果
	private LinearLayout msgLinear;//底部布局
	private boolean isUp = false;
	private Intent intent;
	/**
	 * fid, tid and threaduid stay -1 when the launching intent lacks the extra; getCommentByPage
	 * and the send button refuse to call the API in that case.
	 */
	private int fid;//查询参数
	private int tid;//查询参数
	private int threaduid;//查询参数
	private TextView info;
	private ImageView iv_reply_list_avatar;//头像
	private KeyboardLayout keyLayout;//监听键盘出现的Layout
	/**
	 * Set from the pinned comment's "lauds" value in setHeaderView.
	 */
	private int lausNum=0;
	/**
	 * Set from the response's "is_top" field; when true, the last item of page maxPage is treated
	 * as the pinned comment.
	 */
	private boolean isHaveFirst = false;//是否有加精点评
	/**
	 * The header visibility cases in handler run only for the first list message; later pages only
	 * hide the load-more button.
	 */
	private boolean isFirstOpen = true;
	private Button bt_reply_list_loadmore,bt_reply_list_replynum,bt_reply_list_favournum;//加载更多，回复，赞
	private TextView tv_reply_list_content,tv_reply_list_dataline;//加精点评
	private LinearLayout ll_reply_list_header;
	/**
	 * Last element of page maxPage's data, assigned on a worker thread before the list message is
	 * posted.
	 */
	private Map<String, Object> firstMap;//将加精的点评
	/**
	 * getCommentByPage increments this before each request, so the first call requests page 1.
	 */
	private int currentPage = 0;//当前页
	private View loadMore,convertView;//更多的Item的view
	private LayoutInflater inflater;
	private Handler handler;
	private String username,ustars;
	/**
	 * maxPage comes from the response's "max_page"; replyid is the pinned comment's id, passed on
	 * by the reply-count button.
	 */
	private int maxPage = 0,replyid;//点评最大页
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		inflater = LayoutInflater.from(this);
		// The inflated root is kept in convertView so the item click listener can look up the
		// load-more button in it.
		convertView = inflater.inflate(R.layout.activity_reply_list, null);
		setContentView(convertView);
		setTitleBar();
		// Read before init, because init takes fid, tid, threaduid and ustars from its extras.
		intent = getIntent();
		init();
	}

	@SuppressLint("CutPasteId")
	private void init() {
		setLoginState();
		bt_user_speak_send = (Button) findViewById(R.id.bt_user_speak_send);
		msgTex = (EditText) findViewById(R.id.et_user_speak_content);
		replyList = (ListView) findViewById(R.id.lv_user_speak_list);
		msgLinear = (LinearLayout) findViewById(R.id.ll_user_speak_foot);
		info = (TextView) findViewById(R.id.info);
		if (intent != null) {
			fid=intent.getIntExtra("fid", -1);
			tid=intent.getIntExtra("tid", -1);
			threaduid=intent.getIntExtra("threaduid", -1);
			ustars = intent.getStringExtra("ustars");
		}
		keyLayout = (KeyboardLayout) findViewById(R.id.kl_user_speak);
		// Must run after replyList is found, because getHeaderView adds the inflated header to it.
		getHeaderView();
		// Hiding the keyboard starts FxService and showing it stops the service.
		keyLayout.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {
			@Override
			public void onKeyBoardStateChange(int state) {
				switch (state) {
				case KeyboardLayout.KEYBOARD_STATE_HIDE:
					Intent intent = new Intent(ReplyListActivity.this,FxService.class);
					startService(intent);
					break;
				case KeyboardLayout.KEYBOARD_STATE_SHOW:
					Intent sintent = new Intent(ReplyListActivity.this,FxService.class);
					stopService(sintent);
					break;
				}
			}
		});
		// Values are read back from the clicked row's views rather than from adapterData. The
		// replyidTex and commentUid texts must parse as integers, and the avatar view must carry a
		// tag, or the click throws.
		replyList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {
				Intent intent = new Intent(ReplyListActivity.this, ReplyDetailActivity.class);
				TextView id = (TextView) view.findViewById(R.id.replyidTex);//点评回复ID
				TextView uid = (TextView) view.findViewById(R.id.commentUid);//用户Id
				TextView usernameTex = (TextView) view.findViewById(R.id.username);//用户名
				intent.putExtra("fid",fid);
				intent.putExtra("tid",tid);
				intent.putExtra("replyid",Integer.valueOf(id.getText().toString()));
				intent.putExtra("touid", Integer.valueOf(uid.getText().toString()));
				intent.putExtra("threaduid", threaduid);
				TextView message = (TextView) view.findViewById(R.id.tv_reply_list_content);//正文
				TextView dateline = (TextView) view.findViewById(R.id.tv_reply_list_dataline);//发表时间
				// Rebinds the load-more button found in the activity's root view so that it
				// fetches the next page.
				Button loadmore = (Button)convertView.findViewById(R.id.bt_reply_list_loadmore);//加载更多
				loadmore.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
                          getCommentByPage();
					}
				});
				//头像
				String avatar = view.findViewById(R.id.iv_reply_list_avatar).getTag().toString();
				Button lauds = (Button) view.findViewById(R.id.bt_reply_list_replynum);//点评回复数
				Button replyList = (Button) view.findViewById(R.id.bt_reply_list_favournum);//点评被赞数
				intent.putExtra("username",usernameTex.getText().toString());
				intent.putExtra("message",message.getText().toString());
				intent.putExtra("dateline",dateline.getText().toString());
				intent.putExtra("lauds",lauds.getText().toString().trim());
				intent.putExtra("replyList",replyList.getText().toString());
				intent.putExtra("avatar",avatar);
				startActivity(intent);
				overridePendingTransition(R.layout.push_left_in, R.layout.push_left_out);
			}
		});
		// One listener instance is shared by every header configuration that shows the load-more
		// button.
		final OnClickListener bt_reply_list_loadmore_listener=new OnClickListener() {
			@Override
			public void onClick(View v) {
				getCommentByPage();
			}
		};
		
		// Created in init, which runs from onCreate, so messages are handled on the main thread.
		// what 1 carries a JSON result that arg1 selects: 1 is a page, 2 is a posted comment, 6 is
		// an operation result and 7 is a like. what 2 signals a failed load.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				obtainMessage();
				if (msg.what == 1) {
					if (msg.arg1 == 1) {//请求列表信息
						// On first open, the cases are: pinned comment with more pages shows both
						// the header and load-more; pinned comment on the only page, such as
						// currentPage 1 and maxPage 1, shows just the header; no pinned comment
						// with more pages shows just load-more.
						if(isFirstOpen){//判断是不是第一次打开该页面
							getHeaderView();
							if (isHaveFirst&&currentPage<maxPage) {//如果精华点评不为空,且显示更多
								//替换头布局设置数据
								bt_reply_list_loadmore.setVisibility(View.VISIBLE);
								ll_reply_list_header.setVisibility(View.VISIBLE);
								bt_reply_list_loadmore.setOnClickListener(bt_reply_list_loadmore_listener);
								setHeaderView(firstMap);
							}else if (isHaveFirst&&currentPage==maxPage) {
								ll_reply_list_header.setVisibility(View.VISIBLE);
								setHeaderView(firstMap);
							}else if (!isHaveFirst&&currentPage<maxPage) {
								bt_reply_list_loadmore.setVisibility(View.VISIBLE);
								bt_reply_list_loadmore.setOnClickListener(bt_reply_list_loadmore_listener);	
							}		
							isFirstOpen = false;
						}else if (currentPage==maxPage) {
							bt_reply_list_loadmore.setVisibility(View.GONE);
						}
						JSONObject json = (JSONObject) msg.obj;
						try {
							mresult.setErrno(json.getInt("errno"));
							if (mresult.isRight()) {//返回正确
								JSONArray data = json.getJSONArray("data");
								// A null list means this is the first page to arrive, so the
								// adapter is created here and the list is scrolled to its last
								// row.
								if (adapterData==null) {
									Log.i(TAG,  "首次加载点评" );
									AppUtils.systemOut(data.toString());
									stopProgressDialog();
									if (data!=null&&data.length()>0) {
										adapterData=DataDealUtil.JSONArrayToList(ReplyListActivity.this, data);
										// When page 1 is also the last page and carries the pinned
										// comment, that comment is the final item. It is dropped
										// because the header already shows it; 5 items become 4
										// rows below the header.
										if (currentPage==maxPage&&isHaveFirst) {
											adapterData.remove(adapterData.size()-1);
										}
										adapter = new ReplyListAdapter(ReplyListActivity.this, adapterData, fid,tid, threaduid,handler,null);
										replyList.setAdapter(adapter);
										replyList.setSelection(replyList.getAdapter().getCount()-1);
										adapter.notifyDataSetChanged();
									}
								}else{
									Log.i(TAG,  "停止加载更多" );
									if (data!=null&&data.length()>0) {
										List<Map<String, Object>> newData = DataDealUtil.JSONArrayToList(ReplyListActivity.this, data);
										// Older pages are reversed and then inserted at index 0,
										// so they appear above the rows already shown.
										Collections.reverse(newData);
										if (currentPage==maxPage&&isHaveFirst) {
											adapterData.remove(adapterData.size()-1);
										}
										// count is the number of rows actually added. With 10 rows
										// shown and 8 prepended, count is 8, and setSelection(8)
										// keeps the previously top row in place instead of
										// jumping.
										int beforeSize = adapterData.size();
										adapterData.addAll(0,newData);
										int count = adapterData.size()-beforeSize;
										adapter.setData(adapterData);
										replyList.setAdapter(adapter);
										// Disabling transcript mode keeps the list from snapping
										// to the bottom when data changes.
										replyList.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
										adapter.notifyDataSetChanged();
										replyList.setSelection(count);
									}
								}
							}
						} catch (JSONException e) {
							mresult.printError("JSONException:"+ e.getMessage());
						}
					}else if (msg.arg1 == 2) {
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);// 隐藏输入法键盘
						imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
						JSONObject json=(JSONObject) msg.obj;
						try {
							mresult.setErrno(json.getInt("errno"));
							if(mresult.isRight()){
								MyToast.makeText(ReplyListActivity.this, "评论成功", Toast.LENGTH_LONG, 0).show();
								// The new comment is built locally from the account and the
								// current time, with zero counters, instead of reloading the page.
								// Only replyid comes from the server response.
								Map<String, Object> firstItem=new HashMap<String, Object>();
								firstItem.put("avatar", account.getAvatar());
								firstItem.put("username", account.getUsername());
								SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
										"yyyy-MM-dd HH-mm");
								firstItem.put("dateline", simpleDateFormat.format(new Date()));
								firstItem.put("replies", "0");
								firstItem.put("ustars",ustars);
								firstItem.put("replyList","0");
								firstItem.put("lauds", "0");
								firstItem.put("message",msgTex.getText().toString());
								firstItem.put("replyid", json.getString("replyid"));
								firstItem.put("uid", account.getUid());
								// A list that has not loaded any rows yet gets a fresh list and
								// adapter holding only this comment; otherwise the comment is
								// appended after the last row.
								if(adapterData!=null){
									adapterData.add(adapterData.size(),firstItem);
								}else{
									adapterData = new ArrayList<Map<String,Object>>();
									adapterData.add(0,firstItem);
									adapter = new ReplyListAdapter(ReplyListActivity.this, adapterData, fid,tid, threaduid,handler,null);
									replyList.setAdapter(adapter);
								}
								adapter.notifyDataSetChanged();
								msgTex.setText("");
							}
						} catch (JSONException e) {
							mresult.printError("APIException:"+e.getMessage());
						}
					} else if (msg.arg1 == 6) {
						JSONObject json = (JSONObject) msg.obj;
						try {
							mresult.setErrno(json.getInt("errno"));
							if (mresult.isRight()) {
								MyToast.makeText(ReplyListActivity.this, "操作成功", Toast.LENGTH_LONG, 0).show();
							}else {
								MyToast.makeText(ReplyListActivity.this, json.getString("errstr"), Toast.LENGTH_SHORT, 0).show();
							}
						} catch (JSONException e) {
							mresult.printError("APIException:"+e.getMessage());
						}
					} else if (msg.arg1 == 7) {
						JSONObject json = null;
						try {
							if (msg.obj != null) {
								json = (JSONObject) msg.obj;
								if (json.getInt("errno") == 0) {
									Log.i("赞", "赞成功...");
								}
								bt_reply_list_favournum.setText((Integer.parseInt(firstMap.get("lauds").toString())+1)+"");
							} else {
								MyToast.makeText(ReplyListActivity.this, json.getString("errstr"), Toast.LENGTH_SHORT, 0).show();
							}
						} catch (Exception e) {
						}
					}
				} else if (msg.what == 2) {
					stopProgressDialog();
					Log.i(TAG, "数据错误");
				}
			}
		};

		bt_user_speak_send.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// This check only shows a toast and does not stop the method. Only the later
				// else-if branch blocks a request, and only for exactly empty text.
				if (msgTex.getText().toString().trim().equals("")
						|| msgTex.getText() == null) {
					MyToast.makeText(ReplyListActivity.this, "内容不能为空!", Toast.LENGTH_SHORT,0).show();
				}
				// A guest is sent to LoginActivity with the thread identifiers and this class name
				// under "from".
				if (!isLogin) {
					Intent intent = new Intent(ReplyListActivity.this,LoginActivity.class);
					Bundle bundles = new Bundle();
					bundles.putInt("fid", fid);
					bundles.putInt("tid", tid);
					bundles.putInt("threaduid", threaduid);
					bundles.putString("from", getClass().getName());
					intent.putExtras(bundles);
					startActivity(intent);
					overridePendingTransition(R.layout.push_left_in,R.layout.push_left_out);
				} else if (!mresult.checkNetState(ReplyListActivity.this)) {
					MyToast.makeText(ReplyListActivity.this, "网络不给力",Toast.LENGTH_SHORT, 0).show();
				} else if (msgTex.getText().toString() == null|| msgTex.getText().toString().equals("")) {
					msgTex.setText("");
				} else {
					// The post runs on a worker thread. An APIException is only logged through
					// mresult, and no message reaches the handler.
					if (fid!=-1&&tid!=-1) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								Message msg = Message.obtain(handler);
								try {
									API api = new API(
											ReplyListActivity.this);
									JSONObject json = api.comment(fid,tid,msgTex.getText().toString());
									msg.obj = json;
									msg.arg1 = 2;
									msg.what = 1;
									msg.sendToTarget();
								} catch (APIException e) {
									mresult.printError("APIException:"+ e.getMessage());
								}
							}
						}).start();
					}else {
						MyToast.makeText(ReplyListActivity.this, "参数错误", Toast.LENGTH_SHORT, 0).show();
					}
				}
			}
		});
		// Starts the first load, which requests page 1 because currentPage begins at 0.
		getCommentByPage();
		// The "popup" extra decides whether msgTex takes focus first; both branches call
		// controlSoftKeyboard.
		if (intent.getBooleanExtra("popup", false)) {
			controlSoftKeyboard(true);
		} else {
			controlSoftKeyboard(false);
		}

		replyList.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A scroll state of 0 is OnScrollListener.SCROLL_STATE_IDLE.
				if (scrollState == 0) {
					position = replyList.getLastVisiblePosition();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			}
		});
	}
	

	/**
	 * Fills the header from a comment map, which must contain avatar, dateline, replies, lauds,
	 * ustars and message or a NullPointerException follows. The reply and like counts are written
	 * only when they are not "0", so the buttons otherwise keep their layout text. The content
	 * line is styled by ChangeTextColor as username(ustars)：message, using the username field.
	 */
	private void setHeaderView(Map<String, Object> firstMap){
		ImageCacheUtil.setImageView(firstMap.get("avatar").toString(), iv_reply_list_avatar,this);
		tv_reply_list_dataline.setText(firstMap.get("dateline").toString());
		//回复数
		if(!firstMap.get("replies").toString().equals("0"))
			bt_reply_list_replynum.setText("回复"+firstMap.get("replies").toString());
		if (!firstMap.get("lauds").toString().equals("0")) {
			bt_reply_list_favournum.setText(firstMap.get("lauds").toString());
			lausNum = Integer.parseInt(firstMap.get("lauds").toString());
		}
		ChangeTextColor.setMessageStyle(ReplyListActivity.this,tv_reply_list_content, username + "("+ firstMap.get("ustars").toString() + ")：" + firstMap.get("message").toString(), username, username + "("+ firstMap.get("ustars").toString() + ")", username+ firstMap.get("message").toString());

	}

	/**
	 * Inflates a new header, rebinds every header field to its views and adds it above the list.
	 * Each call adds another header view to replyList.
	 */
	private void getHeaderView(){
		loadMore = inflater.inflate(R.layout.activity_reply_list_loadmore_item, null);
		bt_reply_list_loadmore = (Button)loadMore.findViewById(R.id.bt_reply_list_loadmore);
		ll_reply_list_header = (LinearLayout)loadMore.findViewById(R.id.ll_reply_list_header); 
		bt_reply_list_favournum = (Button)loadMore.findViewById(R.id.bt_reply_list_favournum); 
		bt_reply_list_replynum = (Button)loadMore.findViewById(R.id.bt_reply_list_replynum);
		iv_reply_list_avatar = (ImageView)loadMore.findViewById(R.id.iv_reply_list_avatar);
		tv_reply_list_dataline=(TextView)loadMore.findViewById(R.id.tv_reply_list_dataline);
		tv_reply_list_content=(TextView)loadMore.findViewById(R.id.tv_reply_list_content);
		// header_handler is created when the listener is built on the main thread, so its messages
		// are handled there. The like request uses fid plus firstMap's uid and replyid. Only an
		// errno of 0 posts a message; a "lauds" of "4" then shows 5.
		bt_reply_list_favournum.setOnClickListener(new OnClickListener() {
			Handler header_handler = new Handler(){
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (msg.arg1 == 6) {
						JSONObject json = (JSONObject) msg.obj;
						try {
							mresult.setErrno(json.getInt("errno"));
							if (mresult.isRight()) {
								bt_reply_list_favournum.setText((Integer.parseInt(firstMap.get("lauds").toString())+1)+"");
								firstMap.put("laus", (Integer.parseInt(firstMap.get("lauds").toString())+1)+"");
							}else {
								MyToast.makeText(ReplyListActivity.this, json.getString("errstr"), Toast.LENGTH_SHORT, 0).show();
							}
						} catch (JSONException e) {
							mresult.printError("APIException:"+e.getMessage());
						}
					}
				}
			};
			
			@Override
			public void onClick(View v) {
				if (!AppUtils.isNetWell(ReplyListActivity.this)) {
					MyToast.makeText(ReplyListActivity.this, "网络不给力", Toast.LENGTH_SHORT, 0).show();
				} else {
					System.out.println("赞.......................");
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								JSONObject json = new API(ReplyListActivity.this)
											.sayGood(fid, Integer.parseInt(firstMap.get("uid").toString()),Integer.parseInt(firstMap.get("replyid").toString()));
								if (json.getInt("errno")==0) {
									Message msg = Message.obtain(header_handler);
									msg.arg1 = 6;
									msg.obj = json;
									msg.what = 1;
									msg.sendToTarget();
								}
							} catch (Exception e) {
								System.out.println("APIException:"+e.getMessage());
							}
						}
					}).start();
				}
			}
		});
		// Opens the detail screen for the pinned comment, using replyid and username stored by the
		// last pinned-comment fetch.
		bt_reply_list_replynum.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ReplyListActivity.this, ReplyDetailActivity.class);
				intent.putExtra("fid", fid);
				intent.putExtra("tid", tid);
				intent.putExtra("replyid",replyid);
				intent.putExtra("username",username);
				startActivity(intent);
				overridePendingTransition(R.layout.push_left_in, R.layout.push_left_out);
			}
		});
		replyList.addHeaderView(loadMore);
	}
	
	protected void setHeadView(List<Map<String, Object>> adapterData2) {
	
	}

	/**
	 * 分页获取点评列表
	 */
	public void getCommentByPage(){
		// currentPage advances before the request is made, so a failed request still moves the
		// counter on; for example, 0 becomes 1.
		final int page = currentPage + 1;
		currentPage = page;
		// Page 1 is served from the cached JSON for this fid and tid when one exists.
		if (page==1) {
			String s = TextCacheUtil.readAllComments(this, fid, tid);
			if (s!=null) {
				Message msg= Message.obtain(handler);
				try{
					AppUtils.logInfo(TAG, "读取到了点评列表缓存..."+s);
					JSONObject json = new JSONObject(s);
					// A cached pinned comment still needs page maxPage from the network to fill
					// firstMap. The cached JSON is therefore posted from a worker thread only
					// after that fetch.
					isHaveFirst = json.getInt("is_top")==1?true:false;
					if (isHaveFirst) {
						maxPage = json.getInt("max_page");
						final JSONObject cached = json;
						new Thread(new Runnable() {// 取置顶点评要联网：放到工作线程
							public void run() {
								Message msg = Message.obtain(handler);
								try {
									API api = new API(ReplyListActivity.this);
									JSONObject jsonRS = api.getComment(fid, tid, maxPage,isLogin);
									List<Map<String, Object>> list = DataDealUtil.JSONArrayToList(ReplyListActivity.this, jsonRS.getJSONArray("data"));
									firstMap= list.get(list.size()-1);
									username = firstMap.get("username").toString();
									replyid = Integer.parseInt(firstMap.get("replyid").toString());
									msg.what = 1;
									msg.arg1 = 1;
									msg.obj = cached;
								} catch (APIException e1) {
									mresult.printError("APIException:"+e1.getMessage());
									msg.what = 2;
								} catch (JSONException e1) {
									mresult.printError("APIException:"+e1.getMessage());
									msg.what = 2;
								}
								msg.sendToTarget();
							}
						}).start();
						// Returns early so that the network load of page 1 is skipped.
						return;
					}
					msg.what = 1;
					msg.arg1 = 1;
					msg.obj = json;
					msg.sendToTarget();
					return;
				} catch (JSONException e1) {
					mresult.printError("APIException:"+e1.getMessage());
					msg.what = 2;
					msg.sendToTarget();
				}
			}
		}
		if (!mresult.checkNetState(ReplyListActivity.this)) {
			MyToast.makeText(ReplyListActivity.this, "网络不给力", Toast.LENGTH_SHORT, 0).show();
		}else {
			if (fid==-1||tid==-1) {
				MyToast.makeText(ReplyListActivity.this, "参数错误", Toast.LENGTH_SHORT, 0).show();
				return;
			}
			// The progress dialog appears only before the first adapter exists; the handler closes
			// it on the first page or on what 2.
			if(adapter==null)
				startProgressDialog(ReplyListActivity.this, "数据更新中...");
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = Message.obtain(handler);
					try {
						API api = new API(ReplyListActivity.this);
						JSONObject json = api.getComment(fid, tid, page,isLogin);
						msg.obj = json;
						
						// Written on this worker thread and read by handler after the message
						// arrives.
						maxPage = json.getInt("max_page");
						isHaveFirst = json.getInt("is_top")==1?true:false;
						if (isHaveFirst) {
							// A second request fetches page maxPage, whose last item becomes the
							// pinned comment shown in the header.
							JSONObject jsonRS = new API(ReplyListActivity.this).getComment(fid, tid, maxPage,isLogin);
							List<Map<String, Object>> list = DataDealUtil.JSONArrayToList(ReplyListActivity.this, jsonRS.getJSONArray("data"));
							firstMap= list.get(list.size()-1);
							username = firstMap.get("username").toString();
							replyid = Integer.parseInt(firstMap.get("replyid").toString());
						}
						// A nonzero errno caches nothing and posts no message.
						if (json.getInt("errno") == 0) {//请求成功
							AppUtils.logInfo(TAG,"缓存的评论：fid:" + fid+ "tid:" + tid);
							// Every successful page is stored here under the same fid and tid that
							// readAllComments uses for page 1.
							TextCacheUtil.writeAllComments(json.toString(), fid,tid);
							msg.what = 1;
							msg.arg1 = 1;
							msg.sendToTarget();
						}
					} catch (APIException e) {
						mresult.printError("APIException:"+ e.getMessage());
						msg.what = 2;
						msg.sendToTarget();
					} catch (JSONException e) {
						mresult.printError("JSONException:"+ e.getMessage());
						msg.what = 2;
						msg.sendToTarget();
					}
				}
			}).start();
		}
	}

	/**
	 * 切换软键盘
	 * 
	 * @param up 是否先让输入框获取焦点
	 */
	public void controlSoftKeyboard(boolean up) {
		// Both branches toggle the soft input; up also gives msgTex focus first.
		if (up) {
			msgTex.requestFocus();			
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
		} else {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
