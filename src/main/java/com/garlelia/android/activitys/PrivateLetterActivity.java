/*
 * Shows a private-message conversation with one user: it loads earlier messages from a text cache
 * or the server, sends new messages, and appends messages found by polling. onCreate reads the
 * intent extras "from" and "fromItem", and init wires the views and builds mHandler. Background
 * threads call API and post Messages to mHandler, which changes chatList on the UI thread. The
 * what code says which case applies: 1 is a send result, 2 is a history load and 3 is a polled
 * update. Worker threads and the handler share mresult and length. Showing the keyboard stops
 * FxService, and hiding it starts the service again.
 */
package com.garlelia.android.activitys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlelia.android.R;
import com.garlelia.android.adapter.PrivateLetterAdapter;
import com.garlelia.android.appwidget.API;
import com.garlelia.android.appwidget.APIException;
import com.garlelia.android.appwidget.MyApplication;
import com.garlelia.android.bean.ChatEntity;
import com.garlelia.android.bean.Mresult;
import com.garlelia.android.service.FxService;
import com.garlelia.android.utils.AppUtils;
import com.garlelia.android.utils.DataDealUtil;
import com.garlelia.android.utils.ParamUtil;
import com.garlelia.android.utils.TextCacheUtil;
import com.garlelia.android.view.KeyboardLayout;
import com.garlelia.android.view.MyToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivateLetterActivity extends FatherActivity {
	/**
	 * Filled from the intent extra "fromItem". Which keys are read depends on from: "username",
	 * "pmid" and "fromuid" for MessagePrivateActivity; "username" for HisPersonalCenterActivity;
	 * "name" and "uid" for any other non-empty value.
	 */
	private Map<String, Object> fromItem = null;
	private Button sendButton = null;
	private EditText contentEditText = null;
	private ListView chatListView = null;
	private List<ChatEntity> chatList = null;
	private PrivateLetterAdapter PrivateLetterAdapter = null;
	private String from;
	/**
	 * One instance is reused for every request. Worker threads store the errno/errstr pair here,
	 * and mHandler reads isRight() afterwards on the UI thread.
	 */
	private Mresult mresult = new Mresult();
	private final String TAG = getClass().getSimpleName();
	private Handler mHandler;
	private Timer timer;
	private PrivateLetterTimer timerTask;
	/**
	 * Count of records the screen knows about. A history load (what 2) sets it to the list size,
	 * and each successful send adds one. A polled update (what 3) compares the server list size
	 * against it.
	 */
	private int length;
	private TextView tv_private_letter_username;
	/**
	 * Written only by PrivateLetterTimer.run.
	 */
	private boolean netIsGood;
	private KeyboardLayout ll_root;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MyApplication.getInstance().addActivity(this);// 填加到activity管理器中
		setContentView(R.layout.activity_private_letter);
		// Names the screen that opened this one, which decides which fromItem keys are read below.
		from = getIntent().getStringExtra("from");// 通过intent传递值

		// 获取值
		if (!from.equals("")) {
			// fromItem is loaded only when from is non-empty; with an empty from it stays null.
			fromItem = (Map<String, Object>) getIntent().getSerializableExtra(
					"fromItem");
		}

		setTitleBar();

		init();

		/**
		 * 设置键盘的显示和隐藏 显示的时候 关闭ChatHead 隐藏ChatHead
		 */
		ll_root = (KeyboardLayout) this.findViewById(R.id.ll_root);
		// The listener receives the keyboard state from KeyboardLayout and switches FxService off
		// while the keyboard is shown.
		ll_root.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {
			@Override
			public void onKeyBoardStateChange(int state) {
				switch (state) {
				case KeyboardLayout.KEYBOARD_STATE_SHOW:// 显示状态
					Intent sintent = new Intent(PrivateLetterActivity.this,
							FxService.class);
					stopService(sintent);

					break;

				case KeyboardLayout.KEYBOARD_STATE_HIDE:// 隐藏状态
					Intent intent = new Intent(PrivateLetterActivity.this,
							FxService.class);
					startService(intent);
					break;
				}

			}
		});

	}

	/*
	 * 初始化控件
	 */
	@SuppressLint({ "SimpleDateFormat", "HandlerLeak" })
	private void init() {

		// 赋值控件
		contentEditText = (EditText) this
				.findViewById(R.id.et_private_letter_content);// 获取输入框控件
		// contentEditText must already be looked up here, because controlSoftKeyboard(true) below
		// calls requestFocus on it.
		tv_private_letter_username = (TextView) this
				.findViewById(R.id.tv_private_letter_username);

		// 设置输入框获取焦点，打开键盘
		controlSoftKeyboard(true);
		// 赋值控件
		sendButton = (Button) this.findViewById(R.id.bt_private_letter_send);// 获取发送按钮控件
		chatListView = (ListView) this
				.findViewById(R.id.lv_private_letter_list);// 获取聊记录ListView控件

		// 设置聊天窗体相名字
		if (from.equals("MessagePrivateActivity")) {
			// 从消息->系统消息进入
			tv_private_letter_username.setText(fromItem.get("username")
					.toString());// 发送用户昵称

		} else if (from.equals("HisPersonalCenterActivity")) {
			// 从个人中心进入
			if (fromItem.containsKey("username")) {
				tv_private_letter_username.setText(fromItem.get("username")
						.toString());// 发送用户昵称
			}

		} else if (!from.equals("")) {
			// 从我的私信进入
			tv_private_letter_username.setText(fromItem.get("name").toString());// 发送用户昵称

		}

		chatList = new ArrayList<ChatEntity>();
		PrivateLetterAdapter = new PrivateLetterAdapter(this, chatList);
		chatListView.setAdapter(PrivateLetterAdapter);
		// The list is still empty here, so this selects index -1.
		chatListView.setSelection(chatList.size() - 1);
		// 设置点击事件
		sendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 取出提交的数据
				String content = contentEditText.getText().toString();
				// Input that fails validation only clears the field; no request is sent.
				if (!ParamUtil.validateParams(content)) {// 验证不通过
					contentEditText.setText("");
					return;
				}
				sendMsg(content);
			}
		});

		// 建立Handler对象
		mHandler = new Handler() {
			// Runs on the UI thread. stopProgressDialog is called for every message code,
			// including code 3 from polling, which never starts a dialog.
			public void handleMessage(Message msg) {
				// 关闭进度对话框
				stopProgressDialog();

				// 判断提交数据
				if (msg.what == 1) {
					// The entity is built from the sent text carried in msg.obj and the current
					// time. The server reply is not used for it, and the send only shows up in the
					// list if isRight() is true.
					if (mresult.isRight()) {// 如果成功，则更新聊天记录列表
						ChatEntity entity = new ChatEntity();
						entity.setChatTime(new SimpleDateFormat("HH:mm")
								.format(new Date()));
						entity.setContent(String.valueOf(msg.obj));
						entity.setComeMsg(false);// 自己的消息为false
						entity.setAvatar(account.getAvatar());
						chatList.add(entity);
						PrivateLetterAdapter.notifyDataSetChanged();
						chatListView.setSelection(chatList.size() - 1);
						contentEditText.setText("");

						// 记录条数+1
						length = length + 1;
					}

				} else if (msg.what == 2) {

					// sendEmptyMessage(2) from a failed load arrives with obj null; it only closes
					// the dialog and logs.
					if (msg.obj != null) {

						// 进入界面从缓存读取或者直接读取时
						List<Map<String, Object>> list = (List<Map<String, Object>>) msg.obj;
						length = list.size();

						for (Map<String, Object> item : list) {
							ChatEntity entity = new ChatEntity();
							entity.setChatTime(item.get("dateline").toString());
							entity.setContent(item.get("message").toString());
							entity.setAvatar(item.get("avatar").toString());
							int direction = Integer.parseInt(item.get(
									"direction").toString());
							if (direction == 0) {
								entity.setComeMsg(true);
							} else {
								entity.setComeMsg(false);
							}

							// Each record is inserted at index 0, so the server order is reversed.
							// For example, list [a, b, c] gives chatList [c, b, a].
							chatList.add(0, entity);
						}
						// 通知Adapter数据改变
						PrivateLetterAdapter.notifyDataSetChanged();
						// 滚动到最后一项
						chatListView.setSelection(chatList.size() - 1);
					} else {
						AppUtils.logInfo(TAG, "数据null");
					}

				} else if (msg.what == 3) {

					if (msg.obj == null) {
						AppUtils.logInfo(TAG, "数据null");
					} else {
						// 判断返回数据，并更新消息列表
						List<Map<String, Object>> list = (List<Map<String, Object>>) msg.obj;
						// Only a server list longer than length adds anything, and only its last
						// element is appended. For example, with length 5 and a list of 7, only
						// list.get(6) is added.
						if (list.size() != length) {

							if (list.size() > length) {
								ChatEntity entity = new ChatEntity();
								entity.setChatTime(list.get(list.size() - 1)
										.get("dateline").toString());
								entity.setContent(list.get(list.size() - 1)
										.get("message").toString());
								entity.setAvatar(list.get(list.size() - 1)
										.get("avatar").toString());
								int direction = Integer.parseInt(list
										.get(list.size() - 1).get("direction")
										.toString());
								if (direction == 0) {
									entity.setComeMsg(true);
								} else {
									entity.setComeMsg(false);
								}

								chatList.add(entity);
								// 通知Adapter数据改变
								PrivateLetterAdapter.notifyDataSetChanged();
								chatListView.setSelection(chatList.size() - 1);
							}

						}
					}

				}
			}
		};

		// Past messages are fetched only when the screen was opened from MessagePrivateActivity,
		// the one path whose fromItem carries both "pmid" and "fromuid".
		if (from.equals("MessagePrivateActivity")) {
			getPrivateMessages(
					Integer.parseInt(fromItem.get("pmid").toString()),
					Integer.parseInt(fromItem.get("fromuid").toString()));
		}
	}

	/**
	 * 消息发送
	 * 
	 * @param content
	 */
	private void sendMsg(final String content) {
		// Without a network the user only sees a toast; no thread starts and the handler gets no
		// message.
		if (!mresult.checkNetState(PrivateLetterActivity.this)) {// 检查网络
			MyToast.makeText(PrivateLetterActivity.this, "网络不给力", Toast.LENGTH_SHORT,
					0).show();
		} else {// 执行新的线程来发送
			startProgressDialog(PrivateLetterActivity.this, "正在发送...");

			new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = mHandler.obtainMessage();
					// The text is attached before the request, so the handler can show it whatever
					// the outcome.
					msg.obj = content;
					try {
						// 获取提交的信息
						JSONObject obj = null;
						// The recipient uid comes from "fromuid" on the MessagePrivateActivity
						// path and from "uid" on every other path.
						if (from.equals("MessagePrivateActivity")) {
							obj = new API(PrivateLetterActivity.this)
									.sendPrivateMessage(
											Integer.parseInt(fromItem.get(
													"fromuid").toString()),
											content);
						} else {
							// 我的私信进入
							obj = new API(PrivateLetterActivity.this)
									.sendPrivateMessage(
											Integer.parseInt(fromItem.get("uid")
													.toString()), content);
						}

						// 填充结果
						mresult.setError(obj.getInt("errno"),
								obj.getString("errstr"));

					} catch (NumberFormatException e) {
						// Each catch sets error code 1, so isRight() is false in the handler and
						// the message is not added to the list.
						mresult.setError(1, "用户Uid不正确");
						mresult.printError(TAG + " NumberFormatException: "
								+ e.getMessage());
					} catch (APIException e) {
						mresult.setError(1, "网络不给力");
						mresult.printError(TAG + " APIException: "
								+ e.getMessage());
					} catch (JSONException e) {
						mresult.setError(1, "数据错误");
						mresult.printError(TAG + " JSONException: "
								+ e.getMessage());
					} finally {// 无论是否发生异常
						// The finally block makes sure a what 1 message is always posted, so the
						// progress dialog started in sendMsg gets closed.
						msg.what = 1;
						msg.sendToTarget(); // 发送信息
					}
				}
			}).start();
		}

	}

	private void getPrivateMessages(final int pmid, final int fromuid) {
		// The cache is tried first. A cached reply that parses and has errno 0 is posted as what
		// 2, and the method returns without touching the network.
		String result = TextCacheUtil.readPrivateRecords(
				PrivateLetterActivity.this, pmid, fromuid);
		if (result != null) {
			try {
				JSONObject obj = new JSONObject(result);
				if (obj.getInt("errno") == 0) {
					AppUtils.logInfo(TAG, "读取聊天记录缓存数据成功");
					Message msg = Message.obtain(mHandler);
					msg.obj = DataDealUtil.JSONArrayToList(
							PrivateLetterActivity.this,
							obj.getJSONArray("data"));
					msg.what = 2;
					msg.sendToTarget(); // 发送消息

					return;
				}

			} catch (JSONException e) {

				// A cache entry that cannot be parsed falls through to the network load below.
				mresult.printError("JSONException:" + e.getMessage());

			}
		}

		// A cached reply with a non-zero errno also falls through to here.
		if (!mresult.checkNetState(PrivateLetterActivity.this)) {
			MyToast.makeText(PrivateLetterActivity.this, "网络不给力",
					Toast.LENGTH_SHORT, 0).show();
		} else {
			startProgressDialog(PrivateLetterActivity.this, "正在加载");
			new Thread(new Runnable() {

				@Override
				public void run() {
					List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

					Message msg = mHandler.obtainMessage();
					try {
						JSONObject obj = new API(PrivateLetterActivity.this)
								.getPrivateMessage(pmid, fromuid);
						mresult.setError(obj.getInt("errno"),
								obj.getString("errstr"));
						if (mresult.isRight()) {

							JSONArray jsonArray = obj.getJSONArray("data");

							list = DataDealUtil.JSONArrayToList(
									PrivateLetterActivity.this, jsonArray);

							msg.obj = list;
							msg.what = 2;
							msg.sendToTarget(); // 发送消息
							AppUtils.logInfo(TAG, "聊记录获取成功...");
							// The cache is refreshed only after a successful reply, and only after
							// the list has been posted to the handler.
							TextCacheUtil.writePrivateRecords(obj.toString(),
									pmid, fromuid);
						} else {
							// An empty what 2 message carries no list, so the handler only closes
							// the progress dialog.
							mHandler.sendEmptyMessage(2);// 关闭进度对话框
						}

					} catch (APIException e) {
						mresult.printError(TAG + " APIException: "
								+ e.getMessage());
						mHandler.sendEmptyMessage(2);
					} catch (JSONException e) {
						mresult.printError(TAG + " JSONException: "
								+ e.getMessage());
						mHandler.sendEmptyMessage(2);
					}
				}
			}).start();

		}

	}

	/**
	 * Both branches call toggleSoftInput, which flips the keyboard's current state. The open
	 * branch also gives the input field focus first.
	 */
	public void controlSoftKeyboard(boolean open) {
		if (open) {
			contentEditText.requestFocus();
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		} else {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/*
	 * 定时获取私信记录的任务
	 */
	class PrivateLetterTimer extends TimerTask {
		// 定义pmid fromuid
		private int pmid;
		private int fromuid;

		/**
		 * Holds the conversation ids that each poll requests.
		 */
		public PrivateLetterTimer(int pmid, int fromuid) {
			this.pmid = pmid;
			this.fromuid = fromuid;
		}

		/**
		 * Runs on the Timer's thread. The network check only records netIsGood; the fetch thread
		 * is started either way.
		 */
		public void run() {
			AppUtils.logInfo(TAG, "每个10秒钟  执行run方法...");
			if (!mresult.checkNetState(PrivateLetterActivity.this)) {
				AppUtils.logInfo(TAG, "后台任务检查到网络故障...run方法就此终止");
				netIsGood = false;
			} else {
				netIsGood = true;
			}
			new Thread(new Runnable() {

				@Override
				public void run() {
					List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

					Message msg = mHandler.obtainMessage();
					try {
						JSONObject obj = new API(PrivateLetterActivity.this)
								.getPrivateMessage(pmid, fromuid);
						mresult.setError(obj.getInt("errno"),
								obj.getString("errstr"));
						// Only a successful reply is posted, as what 3. Errors are only logged,
						// and the handler gets no message for them.
						if (mresult.isRight()) {

							JSONArray jsonArray = obj.getJSONArray("data");

							list = DataDealUtil.JSONArrayToList(
									PrivateLetterActivity.this, jsonArray);

							msg.obj = list;
							msg.what = 3;
							msg.sendToTarget(); // 发送消息
							AppUtils.logInfo(TAG, "聊记录获取成功...");
							// Polled replies overwrite the same cache entry that
							// getPrivateMessages reads on entry.
							TextCacheUtil.writePrivateRecords(obj.toString(),
									pmid, fromuid);
						}

					} catch (APIException e) {
						mresult.printError(TAG + " APIException: "
								+ e.getMessage());
					} catch (JSONException e) {
						mresult.printError(TAG + " JSONException: "
								+ e.getMessage());
					}
				}
			}).start();

		}
	}

}
