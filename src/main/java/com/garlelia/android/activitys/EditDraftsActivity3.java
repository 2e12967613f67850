/*
 * Lets the user pick a forum for a draft and publish the draft to it. A worker thread loads the
 * forum list and hands it to the main-thread handler, which builds the adapter. Text typed in the
 * search field filters that list by name. Tapping a row records its fid and publishes on another
 * thread, with the title, reason and draft id taken from the launching intent. A zero errno sets
 * the thread_success preference and closes the thread activities. The floating FxService is
 * started and stopped as the soft keyboard hides and shows.
 */
package com.garlelia.android.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlelia.android.R;
import com.garlelia.android.appwidget.API;
import com.garlelia.android.appwidget.APIException;
import com.garlelia.android.appwidget.MyApplication;
import com.garlelia.android.bean.Mresult;
import com.garlelia.android.service.FxService;
import com.garlelia.android.utils.DataDealUtil;
import com.garlelia.android.utils.TextCacheUtil;
import com.garlelia.android.view.KeyboardLayout;
import com.garlelia.android.view.MyToast;
import com.garlelia.android.view.ThreadSuccessDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的草稿箱: 选择精选社并发布投稿
 */
public class EditDraftsActivity3 extends FatherActivity {
	private EditText et_edit_drafts_content;
	private Button bt_edit_drafts3_search;
	private String query;
	private ListView editDrafts3List;
	private Intent intent;
	private ThreadSuccessDialog tsDialog ;
	private EditDraftsAdapter adapter;
	/**
	 * Full forum list from the last successful load. It stays null until then, and getNewData
	 * treats null as nothing to filter.
	 */
	private List<Map<String, Object>> list;
	private Mresult mresult = new Mresult();
	/**
	 * Filtered subset shown after the search text changes; getNewData rebuilds it each time.
	 */
	private List<Map<String, Object>> newList;
	private View oldView;
	private TextView tv_edit_drafts_next;
	private String picPaths;
	private Handler handler;
	private final String TAG = this.getClass().getSimpleName();
	private String fid; //选择圈子id
	private int thread_id;  //草稿id
	private int last_item;
	private KeyboardLayout ll_root;//根
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		MyApplication.getInstance().addThreadActivity(this);
		setContentView(R.layout.activity_edit_drafts_activity3);
		newList = new ArrayList<Map<String, Object>>();
		intent = getIntent();
		init();
		
		ll_root=(KeyboardLayout) findViewById(R.id.ll_root);
		  /**
		   * 开启关闭悬浮图标
		   */
		  ll_root.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {
	  			
	  			@Override
	  			public void onKeyBoardStateChange(int state) {
	  				// The floating icon service runs only while the soft keyboard is hidden:
	  				// hiding starts FxService and showing stops it.
	  				switch (state) {
	  				case KeyboardLayout.KEYBOARD_STATE_HIDE:
	  					Intent intent = new Intent(EditDraftsActivity3.this,FxService.class);
	  					startService(intent);
	  					break;
	  				case KeyboardLayout.KEYBOARD_STATE_SHOW:
	  					Intent sintent = new Intent(EditDraftsActivity3.this,FxService.class);
	  					stopService(sintent);
	  					break;
	  				}
	  			}
	  		});
		
	}

	private void init() {
		setTitleBar();
		// A true success extra makes a long confirmation toast appear before the screen is set up.
		if(intent.getBooleanExtra("success", false)) {
			MyToast.makeText(this, "发布成功!", Toast.LENGTH_LONG, 0).show();
		}
		tsDialog = ThreadSuccessDialog.createDialog(this);
		tv_edit_drafts_next = (TextView) findViewById(R.id.tv_edit_drafts_next);
		bt_edit_drafts3_search = (Button) findViewById(R.id.bt_edit_drafts3_search);
		et_edit_drafts_content = (EditText)findViewById(R.id.et_edit_drafts_content);
		editDrafts3List=(ListView) findViewById(R.id.lv_edit_drafts3_list);
		addEmptyView(this, editDrafts3List, "");
		// Runs on the main thread. A what of 1 carries a result from either worker, and arg1 tells
		// them apart: 1 is the forum list load and 2 is a publish. A failed load leaves arg1 at 0,
		// so only stopProgressDialog runs.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					stopProgressDialog();
					if (mresult.isRight()) {
						if(msg.arg1 == 1) {
							JSONArray jsonArray = (JSONArray) msg.obj;
							// The converted list is kept in the list field, so later filtering
							// searches the full set rather than the filtered one.
							list = DataDealUtil.JSONArrayToList(EditDraftsActivity3.this, jsonArray);
							adapter = new EditDraftsAdapter(EditDraftsActivity3.this, list);
							editDrafts3List.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						}
						if(msg.arg1 == 2) {
							if(tsDialog != null) {
								tsDialog.dismiss();
								tsDialog = null;
							}
							// The errno is turned into a string and compared with "0", so this
							// branch means errno 0. The thread_success flag is committed before
							// exitThreadActivity, and this activity registered itself with
							// addThreadActivity in onCreate.
							String errno = Integer.toString(mresult.getErrno());
							if(errno.equals("0")) {
								sp.edit().putBoolean("thread_success", true).commit();
								MyApplication.getInstance().exitThreadActivity();
							}else {
								MyToast.makeText(EditDraftsActivity3.this, mresult.getErrstr(), Toast.LENGTH_SHORT, 0).show();
							}
						}
					}else if(msg.arg1 == 2) {// 发布失败
						if(tsDialog != null) {
							tsDialog.dismiss();
							tsDialog = null;
						}
						MyToast.makeText(EditDraftsActivity3.this, mresult.getErrstr(), Toast.LENGTH_SHORT, 0).show();
					}
				}else if(msg.what == 2) {
					// A what of 2 goes back to the drafts list with the left slide animation.
					Intent backIntent = new Intent(EditDraftsActivity3.this, DraftsActivity.class);
					startActivity(backIntent);
					overridePendingTransition(R.layout.push_left_in, R.layout.push_left_out);
				}
			};
		};
		bt_edit_drafts3_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		
		editDrafts3List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The fid comes from the tapped row's TextView, which getView filled from the
				// map's fid value.
				TextView tv = (TextView) view.findViewById(R.id.tv_edit_drafts3_fid);
				TextView forumName = (TextView) view.findViewById(R.id.tv_edit_drafts3_forumname);
				fid=tv.getText().toString();
				// Setting the forum name in the search field fires afterTextChanged, which
				// refilters the list to names containing that text.
				et_edit_drafts_content.setText(forumName.getText());
				// Draft id from the launching intent. It is -1 when the extra is missing and is
				// sent as the string "-1".
				thread_id= intent.getIntExtra("id", -1);
				// 上次发布失败后对话框已被释放, 需重新创建
				if(tsDialog == null) {
					tsDialog = ThreadSuccessDialog.createDialog(EditDraftsActivity3.this);
				}
				tsDialog.setMessage("投稿发布中...");
				tsDialog.show();
				// Publishing runs off the main thread. Success and both caught exceptions send
				// what 1 with arg1 2, so the handler dismisses the dialog.
				new Thread(new Runnable() {
					@Override
					public void run() {
						Message msg = handler.obtainMessage();
						try {
							intent.getStringExtra("picPaths");
							String thumb = null;
							String content = MyApplication.getContent();
							// The title and reason come from the intent, the body from
							// MyApplication.getContent(), and the thumbnail is sent as null.
							JSONObject jsonThread = new API(EditDraftsActivity3.this).publishThread(intent.getStringExtra("title"), content, fid,
									intent.getStringExtra("reason"), thumb, thread_id+"");
							mresult.setError(jsonThread.getInt("errno"), jsonThread.getString("errstr"));
							msg.obj = jsonThread;
							msg.arg1 = 2;
							msg.what = 1;
							msg.sendToTarget();
						} catch (APIException e) {
							e.printStackTrace();
							// Network and JSON failures both become errno 1, with a message that
							// the handler shows as a toast.
							mresult.setError(1, "网络不给力");
							msg.arg1 = 2;
							msg.what = 1;
							msg.sendToTarget();
						} catch (JSONException e) {
							e.printStackTrace();
							mresult.setError(1, "数据错误");
							msg.arg1 = 2;
							msg.what = 1;
							msg.sendToTarget();
						}
					}
				}).start();
			}
		});
		getData();
		et_edit_drafts_content.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(et_edit_drafts_content.getText() != null) { //这时候是无论修改还是插入或删除都会相应执行
					
					String content = et_edit_drafts_content.getText().toString();
				    newList = getNewData(content);
				    adapter = new EditDraftsAdapter(EditDraftsActivity3.this, newList);
					editDrafts3List.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}
	/**
	 * Returns the rows of list whose name contains the text. For example, with names "Art" and
	 * "Cars", the text "ar" keeps only "Cars", because contains is case-sensitive. Empty text
	 * matches every name, which brings back the full list.
	 */
	protected List<Map<String, Object>> getNewData(String content) {
		newList = new ArrayList<Map<String, Object>>();
		// 数据尚未加载成功时返回空列表
		if(list == null) {
			return newList;
		}
		for(int i=0; i < list.size(); i++) {
			Map<String, Object> map = list.get(i);
			String name = map.get("name").toString();
			if(name.contains(content)) {
				newList.add(map);
			}
		}
		return newList;
	}

	/**
	 * Loads the forums. On success, data.forum_list goes into msg.obj with arg1 1, and the whole
	 * response is written through TextCacheUtil. The finally block sends what 1 after errors too,
	 * which are only printed, so the handler still runs stopProgressDialog.
	 */
	private void getData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					JSONObject json = new API(EditDraftsActivity3.this).editDrafts3();
					try {
						mresult.setError(json.getInt("errno"), json.getString("errstr"));
						if (!mresult.isRight()) {
							mresult.printError("我的草稿箱-选择精选社  数据错误");
						} else {
							msg.obj = json.getJSONObject("data").getJSONArray("forum_list");
							msg.arg1 = 1;
							TextCacheUtil.writeCollect(json.toString());
						}
					} catch (JSONException e) {
						mresult.printError("APIException:" + e.getMessage());
					
					}
				} catch (APIException e) {
					mresult.printError("APIException:" + e.getMessage());
				} finally {
					msg.what = 1;
					msg.sendToTarget();
				}
			}
		}).start();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The handler also nulls the dialog after each publish, which is why the null check is
		// here.
		if(tsDialog != null) {
			tsDialog.dismiss();
			tsDialog = null;
		}
	}
	class EditDraftsAdapter extends BaseAdapter {
		/**
		 * Read once per adapter from preferences. The row at that position is highlighted, and the
		 * default -1 matches no row.
		 */
		int last_item = sp.getInt("last_item", -1);
		private Context context;
		private List<Map<String, Object>> data;
		private LayoutInflater inflater;

		public EditDraftsAdapter(Context context, List<Map<String, Object>> data) {
			this.context = context;
			this.data = data;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row and fills its name and fid from the map at that
			// position.
			convertView = inflater.inflate(R.layout.activity_edit_drafts_activity3_item,
					null);
			TextView forumName = (TextView) convertView.findViewById(R.id.tv_edit_drafts3_forumname);
			TextView fid = (TextView) convertView.findViewById(R.id.tv_edit_drafts3_fid);
			LinearLayout item = (LinearLayout) convertView.findViewById(R.id.ll_edit_drafts3_item);
			forumName.setText(data.get(position).get("name").toString());
			fid.setText(data.get(position).get("fid").toString());
			if(last_item == position) {		 
				item.setBackgroundResource(R.color.function_item_left_bg);
			}else {
				// Resource 0 clears the background, so every row other than last_item shows none.
				item.setBackgroundResource(0);
			}
			return convertView;
		}
	}
	
}
