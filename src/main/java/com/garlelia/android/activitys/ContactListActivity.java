/*
 * Shows a paged list of contacts loaded from API.myFans, lets the user filter it by name, and
 * opens PrivateLetterActivity for a tapped row. getData loads the first page and onLoadMore each
 * further page, both on a background thread that increments page, records the error state in
 * mresult and posts a message to handler. On the UI thread, handler either replaces list with the
 * first page or appends a later page to it. The search box rebuilds the adapter from a filtered
 * copy of list. Showing the soft keyboard stops FxService and hiding it starts the service again.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.garlelia.android.R;
import com.garlelia.android.appwidget.API;
import com.garlelia.android.appwidget.APIException;
import com.garlelia.android.appwidget.MyApplication;
import com.garlelia.android.bean.Mresult;
import com.garlelia.android.service.FxService;
import com.garlelia.android.utils.DataDealUtil;
import com.garlelia.android.utils.ImageCacheUtil;
import com.garlelia.android.view.KeyboardLayout;
import com.garlelia.android.view.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人列表
 */
public class ContactListActivity extends FatherActivity implements XListView.IXListViewListener {
	
	// 存储网络请求结果集及错误信息
	private Mresult mresult = new Mresult();
	// 调试输出
	private final String TAG = getClass().getSimpleName();
	/**
	 * Last page requested. Each request pre-increments it, so getData asks for page 1 and each
	 * load-more asks for the next page. For example, with maxPage 3, two load-mores bring page to
	 * 3 and pull-to-load is then turned off.
	 */
	private int page = 0;
	/**
	 * Set only from the first page's "max_page" field.
	 */
	private int maxPage = 0;
	
	// UI
	private Button bt_contact_list_search;
	private EditText et_contact_list_content;
	private XListView lv_contact_list;
	
	private KeyboardLayout ll_root;
	/**
	 * list holds every row loaded so far, and newList holds the current search result taken from
	 * it.
	 */
	private List<Map<String, Object>> list;
	private List<Map<String, Object>> newList;
	private ContactListAdapter adapter;
	
	//Handler
	private Handler handler;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		 
		MyApplication.getInstance().addActivity(this);
		
		setContentView(R.layout.activity_contact_list);
		init();
		ll_root = (KeyboardLayout)findViewById(R.id.ll_root);
		ll_root.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {
			
			@Override
			public void onKeyBoardStateChange(int state) {
				switch (state) {
				case KeyboardLayout.KEYBOARD_STATE_HIDE:
					Intent intent = new Intent(ContactListActivity.this,FxService.class);
					startService(intent);
					break;
				case KeyboardLayout.KEYBOARD_STATE_SHOW:
					Intent sintent = new Intent(ContactListActivity.this,FxService.class);
					stopService(sintent);
					break;
				default:	break;
				}
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void init() { 
		setTitleBar();
		et_contact_list_content = (EditText)findViewById(R.id.et_contact_list_content);
		bt_contact_list_search = (Button)findViewById(R.id.bt_contact_list_search);
		lv_contact_list = (XListView)findViewById(R.id.lv_contact_list);
		// Only pull-to-load-more is enabled, and its callback is onLoadMore.
		lv_contact_list.setPullRefreshEnable(false);
		lv_contact_list.setPullLoadEnable(true);
		lv_contact_list.setXListViewListener(this);
		addEmptyView(this,lv_contact_list,"");
		
		// Both loaders post what 1, with arg1 set to 1 for the first page (replace the list) or 2
		// for a later page (append to it). When parsing fails, arg1 keeps the default 0 from
		// obtainMessage, so no branch runs and only the progress dialog is dismissed.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what == 1){
					stopProgressDialog();
					if(!mresult.isRight()){
						
					}else{
						if(msg.arg1 == 1){
							//刷新			
							if(maxPage == page){
								lv_contact_list.setPullLoadEnable(false);
							}
							JSONArray jsonArray= (JSONArray) msg.obj;
							list = DataDealUtil.JSONArrayToList(ContactListActivity.this, jsonArray);
							adapter = new ContactListAdapter(ContactListActivity.this, list);
							lv_contact_list.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						}else if(msg.arg1 == 2){
							//加载更多
							lv_contact_list.stopLoadMore();
							if(maxPage == page){
								lv_contact_list.setPullLoadEnable(false);
							}
							JSONArray jsonArray= (JSONArray) msg.obj;
							List<Map<String, Object>> temp = DataDealUtil.JSONArrayToList(ContactListActivity.this, jsonArray);
							// list is the same object given to the adapter in the first-page
							// branch, so appending to it and notifying shows the new rows.
							list.addAll(temp);
							lv_contact_list.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
		};
		
		// Called after handler exists, because the worker thread posts its result to handler.
		getData();
		
		lv_contact_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tag is the row map set in getView. The Serializable cast needs the map built
				// by DataDealUtil to implement Serializable.
				Map<String,Object> map = (Map<String, Object>) view.getTag();
				Intent intent= new Intent(ContactListActivity.this, PrivateLetterActivity.class);
				intent.putExtra("fromItem", (Serializable)map);
				intent.putExtra("from", "ContactListActivity");
				startActivity(intent);
				overridePendingTransition(R.layout.push_left_in, R.layout.push_left_out);
			}
		});
		//搜索
		et_contact_list_content.addTextChangedListener(new TextWatcher() {
	        @Override
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	            
	        }
	        @Override
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	        }
	        @Override
	        public void afterTextChanged(Editable s) {
	        	// Each edit refilters from the full list. An empty box matches every row, because
	        	// contains("") is true.
	        	if(et_contact_list_content.getText() != null){
	        		String content = et_contact_list_content.getText().toString();	        		
	        		newList = getNewData(content);
	        		adapter = new ContactListAdapter(ContactListActivity.this, newList);
					lv_contact_list.setAdapter(adapter);
					adapter.notifyDataSetChanged();
	        	}
	        }
		});
		
	}
	/**
	 * 过滤数据
	 */
	protected List<Map<String, Object>> getNewData(String content) {
		// Performs a case-sensitive substring match on each row's "name" value and keeps the order
		// of list. For example, "an" keeps "Dan" but not "AN".
		newList = new ArrayList<Map<String,Object>>();
		// 数据尚未加载时返回空列表
		if (list == null) {
			return newList;
		}
		for (int i = 0; i < list.size(); i++) {
			Map<String, Object> map = list.get(i);
			String name = map.get("name").toString();
			if (name.contains(content)) {
				newList.add(map);
			}			
		}
		return newList;
	}

	/**
	 * 获取数据*/
	private void getData() {
		// When checkNetState fails, no thread starts and no message is sent.
		if (mresult.checkNetState(this)) {
			new Thread(new Runnable() {				
				@Override
				public void run() {
					Message msg = handler.obtainMessage();
					try {
						// 开始网络请求
						API api = new API(ContactListActivity.this);
						// page is changed on the worker thread, so every later read of it depends
						// on this call having finished.
						JSONObject json = api.myFans(++page);
						try {
							mresult.setError(json.getInt("errno"),
									json.getString("errstr"));
							if (!mresult.isRight()) {
								mresult.printError("联系人列表  数据错误");
							} else {
								// 数据请求成功
								msg.obj = json.getJSONObject("data")
										.getJSONArray("fans_list");
								msg.arg1 = 1;
								// Both maxPage and page must be set before the message is sent,
								// because the handler compares them to decide whether to disable
								// pull-to-load.
								maxPage = json.getJSONObject("data").getInt("max_page");
							}
						} catch (JSONException e) {
							mresult.printError("APIException:"+ e.getMessage());
						}
					} catch (APIException e) {
						mresult.printError("APIException:"+ e.getMessage());
					} finally {
						// The finally block always sends the message, even after an exception, so
						// the UI thread can dismiss the progress dialog.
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
		if (mresult.checkNetState(this)) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					Message msg = handler.obtainMessage();
					try {
						// 开始网络请求
						API api = new API(ContactListActivity.this);
						// Requests the page after the last one loaded. The pull-to-load check in
						// the handler stops further calls once page reaches maxPage.
						JSONObject json = api.myFans(++page);
						
						try {
							mresult.setError(json.getInt("errno"),
									json.getString("errstr"));
							if (!mresult.isRight()) {
								mresult.printError("联系人列表  数据错误");
							} else {
								// 数据请求成功
								msg.obj = json.getJSONObject("data")
										.getJSONArray("fans_list");
								// maxPage is not reread here, so the value from the first page
								// decides when loading stops.
								msg.arg1 = 2;
							}
						} catch (JSONException e) {
							mresult.printError("APIException:"
									+ e.getMessage());
						}
					} catch (APIException e) {
						mresult.printError("APIException:"
								+ e.getMessage());
					} finally {
						msg.what = 1;
						msg.sendToTarget();
					}
				}
			}).start();
		}
	}

	/**
	 * Builds one row for each map, showing the "name" text and the "avatar" image loaded through
	 * ImageCacheUtil.
	 */
	class ContactListAdapter extends BaseAdapter{
		private Context context;
		private List<Map<String, Object>> data;
		private LayoutInflater inflater;
		
		public ContactListAdapter() {
			super();
		}
		
		public ContactListAdapter(Context context,List<Map<String, Object>> data){
			this.data= data;
			inflater= LayoutInflater.from(context);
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
			// The item id is just the row position, so ids change whenever the list is filtered.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view= inflater.inflate(R.layout.activity_contact_list_item, null);
			TextView username = (TextView)view.findViewById(R.id.tv_contact_list_item_username);
			ImageView icon = (ImageView)view.findViewById(R.id.iv_contact_list_item_icon);
					
			
			username.setText(data.get(position).get("name").toString());
			
			ImageCacheUtil.setImageView(data.get(position).get("avatar").toString(), icon, ContactListActivity.this);
			
			// Attaches the row's map to the view so the item click listener can pass it to
			// PrivateLetterActivity.
			view.setTag(data.get(position));
			
			return view;
		}
		
	}

}
