/*
 * Shows one comment and its second-level replies, and lets the user reply to the comment or to a
 * reply, or like it. Work starts in init: it wires the views, builds a Handler, reads fid, tid,
 * replyid and username from the launching Intent, and then calls getDataByPage. Background threads
 * call API methods and post the results to the Handler as messages with what 1. The Handler
 * branches on arg1: 1 is the loaded detail, 2 is a posted reply and 6 is a like. The fields
 * replyRemark, replyTouid, tousername and firstItem are shared between click handlers, the send
 * thread and the Handler, so they decide who a reply goes to and what row is shown once it
 * succeeds.
 */
package com.garlelia.android.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlelia.android.R;
import com.garlelia.android.adapter.ReplyDetailAdapter;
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
import com.garlelia.android.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplyDetailActivity extends FatherActivity implements XListView.IXListViewListener{

	private ImageView headAvatar;
	private TextView headUstars;
	private TextView headDateline;
	private TextView headName;
	private TextView headMessage;
	private TextView replyNum;

	private String username;
	private String tousername;
	private String ustars;
	/**
	 * Holds the row for the reply being sent. The send thread fills it before posting an arg1 2
	 * message, and the Handler inserts it at the top of the list and then sets it back to null.
	 */
	private Map<String, Object> firstItem;

	private int fid;
	private int tid;
	private int threaduid;
	/**
	 * The comment's id from the Intent. It is -1 when the extra is absent, and it is sent as the
	 * pid of every reply and like.
	 */
	private int replyid;
	/**
	 * The uid of the reply row last tapped. It is used as the recipient only when replyRemark is
	 * 2.
	 */
	private int replyTouid;
	/**
	 * The author uid of the loaded comment. A first-level reply and a like are both sent to it.
	 */
	private int commentUid;
	private int pid;
	/**
	 * The like count from the last load. The like result shows this value plus one and does not
	 * store the new count back here.
	 */
	private int lauds;

	private Button bt_reply_detail_replynum;
	private Button bt_reply_detail_favournum;
	private Button bt_reply_detail_send;

	private KeyboardLayout keyboardLayout;
	private LinearLayout ll_reply_detail_foot;
	/**
	 * Stays null until the first load that has replies, or until the first successful reply. While
	 * it is null, an arg1 1 message counts as the initial load rather than a load-more append.
	 */
	private List<Map<String, Object>> adapterData;
	/**
	 * 点击回复
	 */
	private EditText et_reply_detail_content;
	private Handler handler;

	private final String TAG = getClass().getSimpleName();
	private Mresult mresult = new Mresult();
	private XListView userSpeakList;
	private ReplyDetailAdapter adapter;
	private View myHeader;
	private View convertView;
	private LayoutInflater inflater;
	/**
	 * 回复类别，1：一级回复， 2：二级回复
	 */
	private int replyRemark = 1;
	/**
	 * True while the soft keyboard is up. dispatchTouchEvent checks it to decide whether a tap
	 * outside the footer should close the keyboard.
	 */
	private boolean isUp=false;
	private boolean isFromBtn = false;
	private int currentPage = 0;
	/**
	 * Taps on a reply row choose the reply target. The recipient's uid and name are read from the
	 * row's hidden touid view and its midTex view.
	 */
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			TextView touidView = (TextView) view.findViewById(R.id.touid);
			TextView midTexView = (TextView) view.findViewById(R.id.midTex);
			// Integer.parseInt throws if the row's touid text is not a plain integer.
			replyTouid = Integer.parseInt(touidView.getText().toString());
			tousername = midTexView.getText().toString();
			et_reply_detail_content.setHint("回复:" + tousername);
			// When the tapped name equals the comment author, the reply is sent as first-level
			// (1). Any other name makes it second-level (2), addressed to replyTouid and
			// tousername.
			if (username.equals(tousername)) {
				replyRemark = 1;
			} else {
				replyRemark = 2;
			}
			controlSoftKeyboard(true);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		inflater = LayoutInflater.from(this);
		convertView = inflater.inflate(R.layout.activity_reply_detail, null);
		setContentView(convertView);
		setTitleBar();
		init();
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("HandlerLeak")
	private void init() {
		userSpeakList = (XListView) findViewById(R.id.xlv_reply_detail_list);
		setLoginState();
		et_reply_detail_content = (EditText) findViewById(R.id.et_reply_detail_content);
		bt_reply_detail_send = (Button) findViewById(R.id.bt_reply_detail_send);
		keyboardLayout = (KeyboardLayout) findViewById(R.id.kl_reply_detail);
		 ll_reply_detail_foot = (LinearLayout) findViewById(R.id.ll_reply_detail_foot);
		// The keyboard state drives the footer hint and the FxService. The service runs while the
		// keyboard is hidden and is stopped while the keyboard is shown. Hiding the keyboard also
		// discards any text the user has typed.
		keyboardLayout.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {

			@Override
			public void onKeyBoardStateChange(int state) {
				switch (state) {
				// keyboard hidden
				case KeyboardLayout.KEYBOARD_STATE_HIDE:
					isUp = false;
					et_reply_detail_content.setText("");
					et_reply_detail_content.setHint("回复:"+username);
				
					Intent intent = new Intent(ReplyDetailActivity.this, FxService.class);
					startService(intent);
					break;
				// keyboard shown
				case KeyboardLayout.KEYBOARD_STATE_SHOW:
					isUp = true;
					// replyRemark is not reset when the keyboard hides. Because of that, the hint
					// shown here follows whichever target was chosen last.
					if(replyRemark==1){
						et_reply_detail_content.setHint("回复:"+username);
					}else{
						et_reply_detail_content.setHint("回复:"+tousername);
					}
					Intent sintent = new Intent(ReplyDetailActivity.this, FxService.class);
					stopService(sintent);
					break;
				default:
					break;
				}
			}
		});

		// Both pull gestures are disabled. onLoadMore only runs if the list is driven some other
		// way.
		userSpeakList.setPullLoadEnable(false);
		userSpeakList.setPullRefreshEnable(false);
		userSpeakList.setXListViewListener(this);
		
		userSpeakList.setOnItemClickListener(listener);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 1){
					// arg1 1 is the detail load. It arrives from the cache path or from the
					// network thread, and the network thread posts it even after a failure, with
					// obj left null.
					if (msg.arg1 == 1) {
						stopProgressDialog();
						JSONObject json = (JSONObject) msg.obj;
						if (json == null) {
							Log.e(TAG, "json == null............");
							return;
						}
						try {
							mresult.setErrno(json.getInt("errno"));
							if (mresult.isRight()) {
								JSONObject data = json.getJSONObject("data");
								
								ustars = data.getString("ustars");
								commentUid = data.getInt("uid");
								lauds = data.getInt("lauds");
								// This branch handles the first load. It builds the header from
								// the same JSON object that holds the reply array.
								if (adapterData == null) {
									stopProgressDialog();
									// When there are replies, a separate header layout is inflated
									// and added above the list. When there are none, the header
									// that already sits in the activity layout is made visible
									// instead.
									if ((data.getJSONArray("replytwo") != null) && (data.getJSONArray("replytwo").length() > 0)) {
										myHeader = inflater.inflate(R.layout.activity_reply_detail_item1, null);
										addHeaderView(data, myHeader);
										userSpeakList.addHeaderView(myHeader);
										adapterData = DataDealUtil.JSONArrayToList(ReplyDetailActivity.this, data.getJSONArray("replytwo"));
										adapter = new ReplyDetailAdapter(ReplyDetailActivity.this, adapterData, ((FatherActivity)ReplyDetailActivity.this).account.getUsername());
										userSpeakList.setAdapter(adapter);
										adapter.notifyDataSetChanged();
									} else {
										// myHeader must be assigned before addHeaderView is
										// called, because that method looks up the avatar and
										// message views through myHeader.
										myHeader = findViewById(R.id.ll_reply_detail_header);
										addHeaderView(data, null);
										myHeader.setVisibility(View.VISIBLE);
									}
									
									if (replyNum != null) {
										replyNum.setOnClickListener(new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
												replyRemark = 1;
												
												controlSoftKeyboard(true);
											}
										});
									}
								} else {
									// On later loads the list's loading indicators are stopped,
									// and the new replytwo rows are appended to the existing
									// adapter data.
									AppUtils.logInfo(TAG, "停止加载更多");
									userSpeakList.stopLoadMore();
									userSpeakList.stopRefresh();
									if (data != null
											&& data.length() > 0) {
										adapterData.addAll(DataDealUtil
												.JSONArrayToList(ReplyDetailActivity.this,
														data.getJSONArray("replytwo")));
										adapter.notifyDataSetChanged();
									}
								}								
							}
						} catch (JSONException e) {
							mresult.printError("JSONException:" + e.getMessage());
						}
					}else if (msg.arg1 == 2) {	//回复
						JSONObject json = (JSONObject)msg.obj;
						// The target is reset to first-level after every reply response, whether
						// the post succeeded or not.
						replyRemark = 1;
						try {
							mresult.setErrno(json.getInt("errno"));							
							if(mresult.isRight()){							
								// Posting a reply can come before any replies exist, for example
								// when the header-only layout was used. In that case an empty list
								// and adapter are created first, so that the new row has a place
								// to go.
								if(adapterData == null)	{	
									adapterData = new ArrayList<Map<String,Object>>();
									adapter = new ReplyDetailAdapter(ReplyDetailActivity.this, adapterData, ((FatherActivity)ReplyDetailActivity.this).account.getUsername());
									userSpeakList.setAdapter(adapter);
								}
								// The new reply is shown at the top of the list without reloading.
								// Its dateline is the random one built in the send thread.
								adapterData.add(0, firstItem);

								adapter.setData(adapterData);
								adapter.notifyDataSetChanged();
								
								MyToast.makeText(ReplyDetailActivity.this, "回复成功", Toast.LENGTH_LONG,
										0).show();
								et_reply_detail_content.setText("");
								isUp=false;
								controlSoftKeyboard(false);
							}
						} catch (JSONException e) {
							mresult.printError("JSONException:" + e.getMessage());
						}finally{
							// firstItem is cleared even if parsing fails, so a failed post never
							// leaves a stale row for the next send.
							firstItem = null;
						}
					}else if(msg.arg1 == 6){		//赞
						JSONObject json =null;
						try {
							if(msg.obj!=null){
								json = (JSONObject)msg.obj;
								if(json.getInt("errno")==0){
									Log.i("赞", "赞成功...");
								}
								// Shows the count as stored plus one, so with lauds 4 the button
								// reads "5". A second like still reads "5", because lauds itself
								// is not changed.
								bt_reply_detail_favournum.setText(lauds+1+"");
							}else{
								MyToast.makeText(ReplyDetailActivity.this, json.getString("errstr"), Toast.LENGTH_SHORT, 0).show();
							}
						} catch (Exception e) {
							
						}
					}
				}
			}

			// Binds the reply and like buttons, avatar, date and message text. When header is
			// null, the views are taken from the activity layout; otherwise they come from the
			// inflated header.
			private void addHeaderView(final JSONObject data, View header) throws JSONException {			

				if(header != null){
					bt_reply_detail_replynum = (Button) header.findViewById(R.id.bt_reply_detail_replynum);
					bt_reply_detail_favournum = (Button) header.findViewById(R.id.bt_reply_detail_favournum);
				}else{
					bt_reply_detail_replynum = (Button) findViewById(R.id.bt_reply_detail_replynum);
					bt_reply_detail_favournum = (Button) findViewById(R.id.bt_reply_detail_favournum);
					}
				// A count of zero shows the word label instead of "0".
				if(lauds==0){
					bt_reply_detail_favournum.setText("赞");
				}else{
					bt_reply_detail_favournum.setText(lauds+"");
				}
				bt_reply_detail_replynum.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						replyRemark = 1;
						et_reply_detail_content.setHint("回复:"+username);
						controlSoftKeyboard(true);
					}
				});
				bt_reply_detail_favournum.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(!AppUtils.isNetWell(ReplyDetailActivity.this)){
							MyToast.makeText(ReplyDetailActivity.this, "网络不给力", Toast.LENGTH_SHORT, 0).show();
						}else{
							System.out.println("赞.......................");
							// The like request runs off the main thread. Failures are printed and
							// produce no message, so the button keeps its old text.
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									try {
										JSONObject json = new API(ReplyDetailActivity.this).sayGood(fid, commentUid, replyid);
										if(json.getInt("errno")==0){
											Message msg = Message.obtain(handler);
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
				headAvatar = (ImageView) myHeader
						.findViewById(R.id.iv_reply_detail_avatar);
				if(header != null){
					headDateline = (TextView) myHeader.findViewById(R.id.tv_reply_detail_dateline);
				}else{
					// The in-layout header uses a different view id for the date,
					// tv_reply_detail_dataline, from the inflated header's
					// tv_reply_detail_dateline.
					headDateline = (TextView) findViewById(R.id.tv_reply_detail_dataline);
				}
				headMessage = (TextView) myHeader
						.findViewById(R.id.tv_reply_detail_content);
				ImageCacheUtil.setImageView(data.getString("avatar"), headAvatar,
						ReplyDetailActivity.this);
				headDateline.setText(data.getString("dateline").toString());
				threaduid = Integer.parseInt(data.getString("threaduid")
						.toString());
				// Builds the pieces that ChangeTextColor styles. For example, with username "a",
				// ustars "3" and message "hi", message2 is "a(3)", message3 is "a(3)：hi" and
				// content2 is "a:hi".
				String message1 = data.getString("username");
				String message2 = data.getString("username") + "("
						+ data.getString("ustars") + ")";
				String message3 = data.getString("username") + "("
						+ data.getString("ustars") + ")" + "："
						+ data.getString("message");
				String content2 =data.getString("username")+":"+data.getString("message");
				ChangeTextColor.setMessageStyle(ReplyDetailActivity.this, headMessage,
						message3, message1, message2,content2);
			}

		};
		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra leaves -1, and the check below uses that value.
			fid = intent.getIntExtra("fid", -1);
			tid = intent.getIntExtra("tid", -1);
			replyid = intent.getIntExtra("replyid", -1);
			username = intent.getStringExtra("username");
		}
		
		// The popup extra opens the keyboard right away for replying.
		if (intent.getBooleanExtra("popup", false)) {
			controlSoftKeyboard(true);
		} else {
			controlSoftKeyboard(false);
		}
		
		// The error toast appears only when fid or replyid is -1 and checkNetState returns true.
		// In every other case the detail is requested and the send button is wired.
		if ((fid == -1 || replyid == -1) && mresult.checkNetState(this)) {
			// err参数错误
			MyToast.makeText(this, "参数错误", android.widget.Toast.LENGTH_SHORT, 0).show();
		} else {
			getDataByPage();
			et_reply_detail_content.setHint("回复："+username);
			setListenerForSendBtn();
		}
	}

	/**
	 * Loads the comment detail. On the first page it tries the text cache first, and otherwise
	 * fetches from the network on a worker thread. Either way the result reaches the Handler as
	 * what 1, arg1 1.
	 */
	private void getDataByPage() {
		// Cached JSON is posted exactly as a network result would be, and the method returns
		// without any network call. If the cached text is not valid JSON, it falls through to a
		// fetch.
		if (currentPage == 0) {
			String text = TextCacheUtil.readLeftWords(this, fid, replyid);
			if (text != null) {
				try {
					Message msg = Message.obtain(handler);
					JSONObject json =new JSONObject(text);
					msg.what = 1;
					msg.arg1 = 1;
					msg.obj = json;
					msg.sendToTarget();
					AppUtils.logInfo(TAG, "读取到了留言详情缓存...");
					return;
				} catch (JSONException e) {
					mresult.printError("APIException:" + e.getMessage());
				}
			}
		}
		if (!mresult.checkNetState(this)) {
			MyToast.makeText(ReplyDetailActivity.this, "网络不给力", Toast.LENGTH_SHORT, 0).show();
			userSpeakList.stopLoadMore();
		} else {
			// The progress dialog is shown only before an adapter exists, so appends do not block
			// the screen. The Handler dismisses it when any arg1 1 message arrives.
			if (adapter == null) {
				startProgressDialog(this, "数据更新中...");
			}
			new Thread(new Runnable() {
				public void run() {
					Message msg = Message.obtain(handler);
					try {
						API api = new API(ReplyDetailActivity.this);
						JSONObject json = api.getSecondReply(fid, replyid, isLogin);
						msg.obj = json;
						// Only successful responses (errno 0) are written to the cache, so later
						// opens do not show a stored error.
						if (json.getInt("errno") == 0) {
							TextCacheUtil.writeLeftWords(json.toString(), fid,
									replyid);
						}
					} catch (APIException e) {
						mresult.printError("APIException:" + e.getMessage());
					} catch (JSONException e) {
						mresult.printError("APIException:" + e.getMessage());
					} finally {
						msg.what = 1;
						msg.arg1 = 1;
						msg.sendToTarget();

					}
				}
			}).start();
		}
	}

	/**
	 * Sends the typed text as a reply. replyRemark chooses the recipient: 1 sends to the comment
	 * author (commentUid and username), and 2 sends to the tapped reply's author (replyTouid and
	 * tousername).
	 */
	public void setListenerForSendBtn() {

		bt_reply_detail_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mresult.checkNetState(ReplyDetailActivity.this)) {
					MyToast.makeText(ReplyDetailActivity.this, "网络不给力", Toast.LENGTH_SHORT, 0)
							.show();
				} else {
					final String message = et_reply_detail_content.getText().toString();
					// Text that is blank after trimming is cleared and not sent.
					if (message == null || message.trim().equals("")) {
						et_reply_detail_content.setText("");
					} else {
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									API api = new API(ReplyDetailActivity.this);
									// The row is created before the API call. If replyComment
									// throws, no message is posted and firstItem is not cleared.
									firstItem = new HashMap<String, Object>();

									if (replyRemark == 1) {
										JSONObject json = api.replyComment(fid,
												tid, replyid, threaduid, commentUid,
												username, message);

										firstItem.put("fid", fid);
										firstItem.put("pid", replyid + "");
										firstItem.put("uid", commentUid);
										firstItem.put("tousername", username);
										Log.i(TAG, "一级回复：" + username);
										firstItem.put("username", account.getUsername());
										firstItem.put("message", message);
										// The dateline is a random label from 1 to 3. For example,
										// a random value of 0.5 gives floor(2.5), which is 2.
										firstItem.put("dateline","" + (int) Math.floor((Math.random() * 3 + 1))+ "钟前");
										firstItem.put("avatar", account.getAvatar());
										Message msg = Message.obtain(handler);
										msg.what = 1;
										msg.arg1 = 2;
										msg.obj = json;
										msg.sendToTarget();
									} else if (replyRemark == 2) {
										JSONObject json = api.replyComment(fid,
												tid, replyid, threaduid,
												replyTouid, tousername, message);
										if (firstItem == null) {
											firstItem = new HashMap<String, Object>();
										}
										firstItem.put("fid", fid);
										firstItem.put("pid", replyid + "");
										firstItem.put("touid", replyTouid);
										firstItem.put("uid", account.getUid());
										firstItem.put("tousername",
												tousername);
										Log.i(TAG, "二级回复：" + tousername);
										firstItem.put("username", account.getUsername());
										firstItem.put("message", message);
										firstItem.put("dateline",String.valueOf(((int) Math.floor(Math	.random() * 3 + 1))) + "钟前");
										firstItem.put("avatar", account.getAvatar());
										Message msg = Message.obtain(handler);
										msg.what = 1;
										msg.arg1 = 2;
										msg.obj = json;
										msg.sendToTarget();
										
									}
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						}).start();
					}
				}
			}

		});
	}
	//如果用户不想回复了，点击屏幕其他地方使软键盘消失
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When the keyboard is up and the tap lands outside the footer, the keyboard is hidden.
		// Returning false without calling super stops that tap from reaching any view.
		boolean flag = false;
		if (ev.getAction() == MotionEvent.ACTION_DOWN && isUp) {
			View view = ll_reply_detail_foot;
			Log.i(TAG, "view type" + (view instanceof LinearLayout));
			if (isShouldHideInput(view, ev)) {
					controlSoftKeyboard(false);
					isUp= false;
					et_reply_detail_content.setHint("回复"+username);
					return flag;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	/**
	 * Returns true only when v is a LinearLayout and the touch lies outside its window bounds. The
	 * bounds are strict, so a touch exactly on an edge counts as outside. A null view or any other
	 * view type returns false.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof LinearLayout)) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0], top = leftTop[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		// Reloads through getDataByPage. While currentPage is 0, this first checks the text cache.
		getDataByPage();
	}
	
	/**
	 * Showing uses toggleSoftInput, which hides the keyboard if it is already open. Hiding uses
	 * the edit field's window token.
	 */
	public void controlSoftKeyboard(final boolean isShow){
		if (isShow) {
			et_reply_detail_content.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		} else {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et_reply_detail_content.getWindowToken(), 0);
		}
	}
}
