/*
 * One message with its paged replies, where the user can reply to the author or to a chosen reply.
 * load() advances page and fetches on a worker thread, and the handler either appends the page or,
 * after a successful reply, clears the list and loads again from page 1. The first page also
 * supplies authorUid and authorName, which a reply to the author needs.
 */
package com.garlelia.android.activitys;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.garlelia.android.R;
import com.garlelia.android.adapter.ReplyDetailAdapter;
import com.garlelia.android.appwidget.API;
import com.garlelia.android.appwidget.APIException;
import com.garlelia.android.appwidget.MyApplication;
import com.garlelia.android.bean.Mresult;
import com.garlelia.android.utils.DataDealUtil;
import com.garlelia.android.utils.ParamUtil;
import com.garlelia.android.view.MyToast;
import com.garlelia.android.view.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一条发言及其回复，可回复发言者或回复者
 */
public class UserSpeakActivity extends FatherActivity implements XListView.IXListViewListener {
	private static final String TAG = "UserSpeakActivity";
	private static final int LOAD = 1, REPLY = 2;
	/**
	 * page is the last page requested; it is raised before each fetch and lowered again when a
	 * load fails on the network.
	 */
	private int fid, mid, page = 0, maxPage;
	private int authorUid;
	private String authorName;
	/** 被回复的回复者，为 null 时回复发言者 */
	private Map<String, Object> replyTo;
	private List<Map<String, Object>> replies = new ArrayList<Map<String, Object>>();
	private ReplyDetailAdapter adapter;
	private XListView xlv_user_speak_list;
	private EditText et_user_speak_content;
	private Handler handler;
	private Mresult mresult = new Mresult();

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_user_speak);
		setTitleBar();
		fid = getIntent().getIntExtra("fid", -1);
		mid = getIntent().getIntExtra("message_id", -1);
		et_user_speak_content = (EditText) findViewById(R.id.et_user_speak_content);
		xlv_user_speak_list = (XListView) findViewById(R.id.xlv_user_speak_list);
		// Pull-to-refresh is turned off, so onRefresh does nothing; only load-more is in use.
		xlv_user_speak_list.setPullRefreshEnable(false);
		xlv_user_speak_list.setXListViewListener(this);
		adapter = new ReplyDetailAdapter(this, replies, account.getUsername());
		xlv_user_speak_list.setAdapter(adapter);
		xlv_user_speak_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions are read one higher than reply indexes, so tapping position 1
				// picks replies.get(0).
				replyTo = replies.get(position - 1);
				et_user_speak_content.setHint("回复" + replyTo.get("username") + "：");
			}
		});
		findViewById(R.id.tv_user_speak_message).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the original message clears the reply target, so the next reply goes to
				// the author.
				replyTo = null;
				et_user_speak_content.setHint("回复" + authorName + "：");
			}
		});
		findViewById(R.id.bt_user_speak_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = et_user_speak_content.getText().toString().trim();
				// The login check comes before content validation, so a user who is not logged in
				// never reaches reply.
				if (!isLogin) {
					MyToast.makeText(UserSpeakActivity.this, "请先登录", 0, 0).show();
				} else if (ParamUtil.validateParams(content)) {
					reply(content);
				}
			}
		});
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				stopProgressDialog();
				xlv_user_speak_list.stopLoadMore();
				JSONObject json = (JSONObject) msg.obj;
				try {
					if (json == null) {
						MyToast.makeText(UserSpeakActivity.this, "网络不给力", 0, 0).show();
						if (msg.what == LOAD) {// 下次重新加载这一页
							page--;
						}
					} else if (json.getInt("errno") != 0) {
						MyToast.makeText(UserSpeakActivity.this, json.getString("errstr"), 0, 0).show();
					} else if (msg.what == LOAD) {
						showPage(json);
					} else {
						MyToast.makeText(UserSpeakActivity.this, json.getString("errstr"), 1, 0).show();
						et_user_speak_content.setText("");
						// After a reply is sent the list is cleared and page set to 0, so load()
						// fetches page 1 again and the new reply appears.
						replies.clear();
						page = 0;
						load();
					}
				} catch (JSONException e) {
					mresult.printError(TAG + " JSONException: " + e.getMessage());
				}
			}
		};
		startProgressDialog(this, null);
		load();
	}

	private void showPage(JSONObject json) throws JSONException {
		JSONObject data = json.getJSONObject("data");
		// max_page is read from the top level of the response, while the other fields come from
		// data.
		maxPage = json.getInt("max_page");
		authorUid = data.getInt("uid");
		authorName = data.getString("username");
		((TextView) findViewById(R.id.tv_user_speak_message)).setText(authorName + "：" + data.getString("message") + "("
				+ data.getString("dateline") + ")");
		replies.addAll(DataDealUtil.JSONArrayToList(this, data.getJSONArray("replies")));
		adapter.notifyDataSetChanged();
		// For example, page 2 of 3 keeps load-more on, and page 3 of 3 turns it off.
		xlv_user_speak_list.setPullLoadEnable(page < maxPage);
	}

	private void load() {
		// page is raised on the UI thread before the worker starts, and the worker reads that
		// raised value.
		page++;
		new Thread() {
			@Override
			public void run() {
				Message msg = Message.obtain(handler, LOAD);
				try {
					msg.obj = new API(UserSpeakActivity.this).getMessageByPage(page, fid, mid, isLogin);
				} catch (APIException e) {
					mresult.printError(TAG + " APIException: " + e.getMessage());
				}
				msg.sendToTarget();
			}
		}.start();
	}

	private void reply(final String content) {
		// The target is captured now, so a tap on another reply while this one is sending does not
		// change who receives it.
		final Map<String, Object> to = replyTo;
		startProgressDialog(this, "正在发送...");
		new Thread() {
			@Override
			public void run() {
				Message msg = Message.obtain(handler, REPLY);
				try {
					API api = new API(UserSpeakActivity.this);
					if (to == null) {
						// A reply to the author uses authorUid and authorName from showPage, so
						// the first page must have loaded.
						msg.obj = api.replyMessage(mid, authorUid, authorName, fid, content, 0);
					} else {
						// The reply's id and uid are parsed from their string form.
						msg.obj = api.replyMessage2(fid, mid, Integer.parseInt(to.get("id").toString()),
								Integer.parseInt(to.get("uid").toString()), to.get("username").toString(), content);
					}
				} catch (APIException e) {
					mresult.printError(TAG + " APIException: " + e.getMessage());
				}
				msg.sendToTarget();
			}
		}.start();
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Load-more fetches only while pages remain, so it never asks for a page past maxPage.
		if (page < maxPage) {
			load();
		}
	}
}
