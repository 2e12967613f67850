/*
 * Runs the first step of phone-number registration. On creation a worker thread asks the server
 * through checkSMS; a non-zero errno shows the server's message and replaces this screen with
 * email registration. Tapping next sends the trimmed number to checkPhoneNum on another thread. On
 * errno 0 with data, the handler opens step two with the number and the activation code from the
 * reply. Worker threads pass results to the main-thread handler with arg1 set to 1 for the SMS
 * check and 2 for the number check, and showing the soft keyboard stops FxService while hiding it
 * starts it again.
 */
package com.garlelia.android.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garlelia.android.R;
import com.garlelia.android.appwidget.API;
import com.garlelia.android.appwidget.APIException;
import com.garlelia.android.appwidget.MyApplication;
import com.garlelia.android.bean.Mresult;
import com.garlelia.android.service.FxService;
import com.garlelia.android.utils.AppUtils;
import com.garlelia.android.utils.ParamUtil;
import com.garlelia.android.view.KeyboardLayout;
import com.garlelia.android.view.MyToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *手机号注册
 */
public class PhoneNumRegister1Activity extends FatherActivity {
	private EditText et_register1_phoneNum;
	private TextView tv_register1_protocol;
	private TextView tv_register1_email;
	private Button bt_register1_next;
	private Handler handler;
	/**
	 * Written on the main thread at click time and read later by the handler, so step two receives
	 * the number last submitted.
	 */
	private String phoneNum;
	private Mresult mresult = new Mresult();
	private final String TAG = getClass().getSimpleName();
	private KeyboardLayout ll_root;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 把当前activity添加到Application中
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_phone_num_register1);
		setTitleBar();
		init();
		ll_root = (KeyboardLayout) findViewById(R.id.ll_root);
		ll_root.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {
			@Override
			public void onKeyBoardStateChange(int state) {
				switch (state) {
				case KeyboardLayout.KEYBOARD_STATE_HIDE:
					Intent intent = new Intent(PhoneNumRegister1Activity.this,
							FxService.class);
					startService(intent);
					break;
				case KeyboardLayout.KEYBOARD_STATE_SHOW:
					Intent sintent = new Intent(PhoneNumRegister1Activity.this,
							FxService.class);
					stopService(sintent);
					break;
				}
			}
		});

	}

	private void init() {
		et_register1_phoneNum = (EditText) findViewById(R.id.et_register1_phoneNum);
		tv_register1_protocol = (TextView) findViewById(R.id.tv_register1_protocol);
		tv_register1_email = (TextView) findViewById(R.id.tv_register1_email);
		bt_register1_next = (Button) findViewById(R.id.bt_register1_next);
		bt_register1_next.setOnClickListener(onClickListener);
		tv_register1_email.setOnClickListener(onClickListener);
		tv_register1_protocol.setOnClickListener(onClickListener);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					if (msg.arg1 == 1) {
						JSONObject json = (JSONObject) msg.obj;
						try {
							// The isNull guard comes first, so a reply without errno counts as
							// success and the screen stays.
							if (!json.isNull("errno")
									&& json.getInt("errno") != 0) {
								MyToast.makeText(PhoneNumRegister1Activity.this,
										json.getString("errstr"), 0, 0).show();
								Intent intent = new Intent(
										PhoneNumRegister1Activity.this,
										EmailRegisterActivity.class);
								startActivity(intent);
								overridePendingTransition(
										R.layout.push_left_in,
										R.layout.push_left_out);
								// finish removes this screen, so back does not return to the
								// phone-number form.
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else if (msg.arg1 == 2) {
						JSONObject json = (JSONObject) msg.obj;
						try {
							// Unlike the arg1 1 branch, a missing errno here falls to the else
							// branch, which toasts errstr.
							if (!json.isNull("errno")
									&& json.getInt("errno") == 0) {
								// errno 0 without data does nothing; this screen is not finished,
								// so back returns here from step two.
								if (!json.isNull("data")) {
									Intent intent = new Intent(
											PhoneNumRegister1Activity.this,
											PhoneNumRegister2Activity.class);
									intent.putExtra("phoneNum", phoneNum);
									// authCode comes from the server's data.activation string; if
									// it is absent a JSONException is thrown and only logged.
									intent.putExtra("authCode", json.getJSONObject("data").getString("activation"));
									startActivity(intent);
									overridePendingTransition(
											R.layout.push_left_in,
											R.layout.push_left_out);
								}
							} else {
								MyToast.makeText(PhoneNumRegister1Activity.this,
										json.getString("errstr"), 0, 0).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		};
		checkService();
	}

	private void checkService() {
		if (!mresult.checkNetState(PhoneNumRegister1Activity.this)) {
			AppUtils.logInfo(TAG, "检查网络 网路不给力...11111111111");
			MyToast.makeText(PhoneNumRegister1Activity.this, "网络不给力", 0, 0)
					.show();
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = handler.obtainMessage();
					try {
						API api = new API();
						JSONObject json = api.checkSMS();
						msg.obj = json;
						msg.what = 1;
						msg.arg1 = 1;
						// On APIException no message is sent, so the handler gets nothing and the
						// screen stays as it is.
						msg.sendToTarget();
					} catch (APIException e) {
						e.printStackTrace();
					}
				}
			}).start();

		}
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_register1_next:
				// 检查手机号
				phoneNum = et_register1_phoneNum.getText().toString().trim();
				// The number is trimmed first, so surrounding spaces are never sent; a failed
				// validateParams check shows the empty-number toast.
				if (!ParamUtil.validateParams(phoneNum)) {
					MyToast.makeText(PhoneNumRegister1Activity.this, "号码不能为空", 0,
							0).show();
				} else {
					if (!mresult.checkNetState(PhoneNumRegister1Activity.this)) {
						AppUtils.logInfo(TAG, "检查网络 网路不给力...11111111111");
						MyToast.makeText(PhoneNumRegister1Activity.this, "网络不给力",
								0, 0).show();
					} else {
						// 检查手机号
						new Thread(new Runnable() {
							// Obtained when the Runnable is built on the main thread, before the
							// thread starts; each tap builds a new Runnable and message.
							Message msg = handler.obtainMessage();

							@Override
							public void run() {
								try {
									API api = new API();
									JSONObject json = api.checkPhoneNum(phoneNum);
									msg.obj = json;
									msg.what = 1;
									msg.arg1 = 2;
									msg.sendToTarget();
								} catch (APIException e) {
									e.printStackTrace();
								}
							}
						}).start();
					}
				}
				break;
			// The protocol and email links only navigate and keep this form underneath.
			case R.id.tv_register1_protocol:
				Intent userAgreementIntent = new Intent(
						PhoneNumRegister1Activity.this,
						UserAgreementActivity.class);
				startActivity(userAgreementIntent);
				overridePendingTransition(R.layout.push_left_in,
						R.layout.push_left_out);
				break;
			case R.id.tv_register1_email:
				Intent intent = new Intent(PhoneNumRegister1Activity.this,
						EmailRegisterActivity.class);
				startActivity(intent);
				overridePendingTransition(R.layout.push_left_in,
						R.layout.push_left_out);
				break;
			}
		}
	};
}
