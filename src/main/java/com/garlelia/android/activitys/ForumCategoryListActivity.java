/*
 * Shows the forum categories fetched from the server, with a search box and a register button, and
 * starts or stops FxService as the soft keyboard hides or shows. init loads the categories on a
 * background thread. That thread records errno and errstr in the shared mresult and always sends
 * what 1 to handler. The handler reads mresult to choose between an error toast and binding the
 * JSONArray from msg.obj into a ForumCategoryAdapter.
 */
package com.garlelia.android.activitys;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.garlelia.android.R;
import com.garlelia.android.adapter.ForumCategoryAdapter;
import com.garlelia.android.appwidget.API;
import com.garlelia.android.appwidget.APIException;
import com.garlelia.android.appwidget.MyApplication;
import com.garlelia.android.bean.Mresult;
import com.garlelia.android.service.FxService;
import com.garlelia.android.utils.DataDealUtil;
import com.garlelia.android.view.KeyboardLayout;
import com.garlelia.android.view.MyToast;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class ForumCategoryListActivity extends FatherActivity {

	// 用于调试的类名
	private final String TAG = this.getClass().getSimpleName();

	/**
	 * Shared between the loading thread and the handler: the thread writes the error state, and
	 * the handler reads it once what 1 arrives.
	 */
	public Mresult mresult = new Mresult();
	public ListView forumCategoryList;
	public List<Map<String, Object>> forumCategoryData;
	private ImageView iv_feedback_contact_line;
	/** 搜索输入框 */
	private EditText et_forum_category_content;

	Handler handler;
	Rect frame;

	float density;
	/** 外边框布局 */
	private KeyboardLayout ll_root;
	DisplayMetrics dm = new DisplayMetrics();
	private Button bt_forum_search, bt_forum_regist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_forum_category_list);
		setTitleBar();
		getIntent();
		init();

		ll_root = (KeyboardLayout) findViewById(R.id.ll_root);
		// Stops FxService while the soft keyboard is shown and starts it again when the keyboard
		// hides.
		ll_root
				.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {
					public void onKeyBoardStateChange(int state) {
						switch (state) {
						case KeyboardLayout.KEYBOARD_STATE_HIDE:
							Intent intent = new Intent(
									ForumCategoryListActivity.this,
									FxService.class);
							startService(intent);
							break;
						case KeyboardLayout.KEYBOARD_STATE_SHOW:
							Intent sintent = new Intent(
									ForumCategoryListActivity.this,
									FxService.class);
							stopService(sintent);
							break;

						}
					}
				});
	}

	private void init() {
		// Fills dm so that density reflects the current display.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 设备信息
		density = dm.density;
		frame = new Rect();

		forumCategoryList = (ListView) findViewById(R.id.ll_forum_category_list);
		iv_feedback_contact_line = (ImageView) findViewById(R.id.iv_feedback_contact_line);

		et_forum_category_content = (EditText) findViewById(R.id.et_forum_category_content);
		// 键盘搜索点击监听
		bt_forum_search = (Button) findViewById(R.id.bt_forum_search);
		bt_forum_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent searchIntent = new Intent(ForumCategoryListActivity.this,
						SearchActivity.class);
				searchIntent.putExtra("search_content", et_forum_category_content
						.getText().toString().trim());
				startActivity(searchIntent);
				overridePendingTransition(R.layout.push_left_in,
						R.layout.push_left_out);
			}
		});

		bt_forum_search = (Button) findViewById(R.id.bt_forum_search);
		bt_forum_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ForumCategoryListActivity.this,
						SearchActivity.class);
				intent.putExtra("search_content", et_forum_category_content
						.getText().toString());
				startActivity(intent);
				overridePendingTransition(R.layout.push_left_in,
						R.layout.push_left_out);
			}
		});
		bt_forum_regist = (Button) findViewById(R.id.bt_forum_regist);
		bt_forum_regist.setOnClickListener(onClickListener);

		// Runs on the main thread and checks mresult rather than arg1, so a failed load still
		// clears the progress dialog before the error toast.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					stopProgressDialog();
					if (!mresult.isRight()) {
						MyToast.makeText(ForumCategoryListActivity.this,
								mresult.getErrstr(), 0, 0).show();
					} else if (msg.what == 1) {
						JSONArray jsonArray = (JSONArray) msg.obj;
						// The same JSONArray goes to the adapter's constructor and, converted by
						// DataDealUtil, into setData.
						List<Map<String, Object>> data = DataDealUtil
								.JSONArrayToList(ForumCategoryListActivity.this,
										jsonArray);
						ForumCategoryAdapter adapter = new ForumCategoryAdapter(
								ForumCategoryListActivity.this, jsonArray);
						adapter.setData(data);
						forumCategoryList.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
				}
			};
		};
		loadForumCategory();
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_forum_regist: {
				Intent PhoneNumRegisterIntent = new Intent(
						ForumCategoryListActivity.this,
						PhoneNumRegister1Activity.class);
				startActivity(PhoneNumRegisterIntent);
				overridePendingTransition(R.layout.push_left_in,
						R.layout.push_left_out);
			}
				break;

			default:
				break;
			}

		}
	};

	private void loadForumCategory() {
		// With no network, no thread starts and no dialog is shown.
		if (!mresult.checkNetState(this)) {
			MyToast.makeText(ForumCategoryListActivity.this, "网络不给力",
					0, 0).show();
		} else {
			startProgressDialog(this, "正在加载...");
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Message.obtain(handler) targets handler, so sendToTarget in the finally
					// block delivers what 1 on every path, including exceptions.
					Message msg = Message.obtain(handler);
					try {
						API api = new API();
						JSONObject json = api.getForumTypes();
						mresult.setError(json.getInt("errno"),
								json.getString("errstr"));
						if (mresult.isRight()) {
							msg.obj = json.getJSONArray("data");
							msg.arg1 = 1;
						}
					} catch (APIException e1) {
						// Exceptions are only passed to mresult.printError here; the finally block
						// still sends the message.
						mresult.printError(TAG + "  APIException: "
								+ e1.getMessage());
					} catch (JSONException e1) {
						mresult.printError(TAG + "" + "JSONException:"
								+ e1.getMessage());
					} finally {
						msg.what = 1;
						msg.sendToTarget();
					}
				}
			});
			thread.start();
		}
	}

	/**
	 * @description：开启悬浮窗
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// Integer.MAX_VALUE asks for every running service. startService is called once for each
		// entry whose class name differs from FxService, and a repeated start does not create a
		// second instance of a running service.
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(Integer.MAX_VALUE);
		for (int i = 0; i < serviceList.size(); i++) {
			if (!"com.garlelia.android.service.FxService".equals(serviceList
					.get(i).service.getClassName())) {
				Intent intent = new Intent(ForumCategoryListActivity.this,
						FxService.class);
				startService(intent);
			}
		}
	}
}
