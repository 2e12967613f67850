/*
 * Drives the login screen: the user enters a phone number or email plus a password, the
 * credentials go to the server on a worker thread, and a successful login is followed by a profile
 * download. The click listener fills the account, loginGarlelia posts the server reply through
 * mresult and a Handler message, and the handler either shows the error or starts UserInfoTask.
 * UserInfoTask copies the profile into the account and the sp store, then leaves for
 * UnLoginHomeActivity or just finishes, depending on the "from" extra. The keyboard listener
 * starts FxService while the soft keyboard is hidden and stops it while the keyboard shows.
 */
package com.garlelia.android.activitys;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlelia.android.R;
import com.garlelia.android.activitys.forgetpwd.ForgetPwdEmail1Activity;
import com.garlelia.android.activitys.forgetpwd.ForgetPwdPhoneNum1Activity;
import com.garlelia.android.appwidget.API;
import com.garlelia.android.appwidget.APIException;
import com.garlelia.android.appwidget.MyApplication;
import com.garlelia.android.bean.Mresult;
import com.garlelia.android.service.FxService;
import com.garlelia.android.utils.MyTextWatcher;
import com.garlelia.android.utils.ParamUtil;
import com.garlelia.android.view.ForumDetailDialog;
import com.garlelia.android.view.KeyboardLayout;
import com.garlelia.android.view.MyToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类名描述：登录界面
 * 
 */
public class LoginActivity extends FatherActivity {
	private EditText et_login_username;// 用户名输入框
	private EditText et_login_pwd;// 密码输入框
	private Button bt_login_enter;// 登录按钮
	private TextView tv_login_register;// 立即注册
	private TextView tv_forget_pwd;// 忘记密码
	private ImageView iv_login_username_icon;// 用户名输入框的左侧图标
	private ImageView iv_login_pwd_icon;// 密码输入框的左侧图标
	private Bundle fromData;// 启动时传入的数据
	/**
	 * Read from the "fid" extra, defaulting to -1 when the extra is absent.
	 */
	private int fid;
	/**
	 * When this is null or blank, a successful login opens UnLoginHomeActivity; otherwise the
	 * screen only finishes, returning to whatever started it.
	 */
	private String from;// 用来接收启动来源
	private Handler handler;
	/**
	 * Written by the login thread and by UserInfoTask's background work, then read on the main
	 * thread by the handler and by onPostExecute, so it carries each step's outcome to the next.
	 */
	private Mresult mresult = new Mresult();
	private final String TAG = this.getClass().getSimpleName();
	private KeyboardLayout ll_root;// 键盘父布局
	private ForumDetailDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		MyApplication.getInstance().addActivity(this);
		setTitleBar();

		Intent intent = getIntent();
		if (intent != null) {
			fid = intent.getIntExtra("fid", -1);
			from = intent.getStringExtra("from");
			fromData = intent.getExtras();
		}
		init();
		// Another screen sets this flag so the password-changed toast shows once; it is reset at
		// once so later visits stay silent.
		if (sp.getBoolean("fromForgetPwd", false)) {
			MyToast.makeText(this, "密码修改成功!", 1, 0).show();
			sp.edit().putBoolean("fromForgetPwd", false).commit();
		}
		ll_root = (KeyboardLayout) findViewById(R.id.ll_root);
		ll_root.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {

			@Override
			public void onKeyBoardStateChange(int state) {
				// The service runs only while the keyboard is hidden: hiding starts it and showing
				// stops it, and other states are ignored.
				switch (state) {
				case KeyboardLayout.KEYBOARD_STATE_HIDE:
					Intent intent = new Intent(LoginActivity.this,
							FxService.class);
					startService(intent);
					break;
				case KeyboardLayout.KEYBOARD_STATE_SHOW:
					Intent sintent = new Intent(LoginActivity.this,
							FxService.class);
					stopService(sintent);
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * @描述：初始化组件
	 * 
	 */
	private void init() {
		// 初始化控件
		et_login_username = (EditText) findViewById(R.id.et_login_username);
		et_login_pwd = (EditText) findViewById(R.id.et_login_pwd);
		bt_login_enter = (Button) findViewById(R.id.bt_login_enter);
		tv_login_register = (TextView) findViewById(R.id.tv_login_register);
		tv_forget_pwd = (TextView) findViewById(R.id.tv_forget_pwd);

		iv_login_username_icon = (ImageView) findViewById(R.id.iv_login_username_icon);
		iv_login_pwd_icon = (ImageView) findViewById(R.id.iv_login_pwd_icon);
		// Each watcher is given its field, its icon and two drawables, so the field's icon can
		// switch between them as the text changes.
		et_login_username.addTextChangedListener(new MyTextWatcher(
				et_login_username, iv_login_username_icon,
				R.drawable.login_register_user,
				R.drawable.login_register_user_r));
		et_login_pwd.addTextChangedListener(new MyTextWatcher(et_login_pwd,
				iv_login_pwd_icon, R.drawable.login_register_lock,
				R.drawable.login_register_lock_r));
		tv_login_register.setOnClickListener(onClickListener);
		bt_login_enter.setOnClickListener(onClickListener);
		tv_forget_pwd.setOnClickListener(onClickListener);
		// Created here, before any click can start a login, so the login thread's finally block
		// always has a handler to post to; handleMessage runs on the main thread, where the dialog
		// and the toast may be touched.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					// On failure the progress dialog is closed here; on success it stays open and
					// UserInfoTask's onPostExecute closes it.
					if (!mresult.isRight()) {
						stopProgressDialog();
						MyToast.makeText(LoginActivity.this,
								mresult.getErrstr(), 0, 0)
								.show();
					} else {
						UserInfoTask task = new UserInfoTask();
						task.execute();
					}
				}
			}
		};
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 点击[立即注册]的执行事件
			case R.id.tv_login_register:
				Intent intent = new Intent(LoginActivity.this,
						PhoneNumRegister1Activity.class);// 跳转到注册界面
				startActivity(intent);
				overridePendingTransition(R.layout.push_left_in,
						R.layout.push_left_out);
				break;
			case R.id.bt_login_enter:// 点击[登陆按钮]的执行事件
				// 获取输入框中的参数
				String id = et_login_username.getText().toString();
				String pwd = et_login_pwd.getText().toString();

				// Empty input is rejected here with a toast, so no request is sent.
				if (!ParamUtil.validateParams(id, pwd)) {
					MyToast.makeText(LoginActivity.this, "账号或密码不能为空",
							0, 0).show();
				} else {
					// 验证正则表达式
					if (isNumeric(id)) {
						account.setPhoneNum(id);// 使用手机登陆
						account.setEmail(null);
					} else {
						account.setEmail(id);// 使用邮箱登陆
						account.setPhoneNum(null);
					}
					account.setPassword(pwd);
					loginGarlelia();
				}
				break;
			case R.id.tv_forget_pwd:
				// The three labels belong to the dialog's share, collect and inform buttons: share
				// opens email recovery, collect opens phone recovery and inform only dismisses.
				dialog = new ForumDetailDialog(LoginActivity.this, "注册邮箱找回",
						"手机验证码找回", "取消", R.style.ForumDetailDialog,
						new ForumDetailDialog.ForumDetailDialogListener() {
							Intent intent = null;

							@Override
							public void onClick(View view) {
								switch (view.getId()) {
								case R.id.id_forum_detail_share:
									intent = new Intent(LoginActivity.this,
											ForgetPwdEmail1Activity.class);
									startActivity(intent);
									overridePendingTransition(
											R.layout.push_left_in,
											R.layout.push_left_out);
									dialog.dismiss();
									break;
								case R.id.id_forum_detail_collect:
									intent = new Intent(LoginActivity.this,
											ForgetPwdPhoneNum1Activity.class);
									startActivity(intent);
									overridePendingTransition(
											R.layout.push_left_in,
											R.layout.push_left_out);
									dialog.dismiss();
									break;
								case R.id.id_forum_detail_inform:
									dialog.dismiss();
									break;
								default:
									break;
								}
							}
						});
				dialog.show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * @描述：使用正则表达式判断账号,true表示使用手机号, false表示使用邮箱
	 * @参数一 str 待验证的字符串
	 * @返回值：符合正则表达式则返回true 否则为false
	 * 
	 */
	public static boolean isNumeric(String str) {
		// "\d*" has to match the whole string, so "123" returns true, "12a" returns false, and an
		// empty string returns true.
		Pattern pattern = Pattern.compile("\\d*");
		Matcher isNum = pattern.matcher(str);
		if (isNum.matches()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @描述：登陆服务器,获取kaoder—auth,保存到本地
	 * 
	 */

	protected void loginGarlelia() {
		// Without a network the method stops before the progress dialog opens, so no dialog is
		// left open.
		if (!(mresult.checkNetState(LoginActivity.this))) {
			MyToast.makeText(LoginActivity.this, "网络不给力", 0, 0)
					.show();
			return;
		}
		startProgressDialog(LoginActivity.this, "正在登录服务器...");
		// The request runs off the main thread; its only link back to the UI is the message sent
		// in finally.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The email is sent when it is set and the phone number otherwise, matching
					// the choice made in the click listener.
					JSONObject json = new API().loginGarlelia(
							account.getEmail() != null ? account.getEmail() : account.getPhoneNum(), account.getPassword());
					mresult.setError(json.getInt("errno"),
							json.getString("errstr"));
					if (mresult.isRight()) {
						account.setGarlelia_auth(json.getString("garlelia_auth"));
						// Both login keys are stored, one of them null, together with the auth
						// token, so the stored values follow the latest login.
						sp.edit().putString("email", account.getEmail()).putString("phoneNum", account.getPhoneNum())
								.putString("garlelia_auth",
										account.getGarlelia_auth()).commit();
					}
				} catch (APIException e) {
					// Both failures are stored in mresult with code 1 so the handler sees an error
					// result and shows the message.
					mresult.setError(1, "网络不给力");
					mresult.printError(TAG + " APIException: " + e.getMessage());
				} catch (JSONException e) {
					mresult.setError(1, "数据错误");
					mresult.printError(TAG + " JSONException: " + e.getMessage());
				} finally {
					// Sent in finally so the handler runs and closes the progress dialog whatever
					// the outcome.
					Message msg = handler.obtainMessage();
					msg.what = 1;
					msg.sendToTarget();
				}
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing the recovery dialog here keeps it from outliving the activity.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * Runs only after a successful login, loading the user's profile with the freshly stored auth
	 * token.
	 */
	private class UserInfoTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				JSONObject json = new API(LoginActivity.this).getUserInfo();
				mresult.setError(json.getInt("errno"), json.getString("errstr"));
				if (mresult.isRight()) {
					// The profile sits under data.user_info; a missing key throws JSONException
					// and turns the result into an error.
					JSONObject jObject = json.getJSONObject("data")
							.getJSONObject("user_info");
					System.out.println(jObject.toString());
					account.setAvatar(jObject.getString("avatar"));
					account.setStage(jObject.getString("stage"));
					account.setSex(jObject.getString("sex"));
					account.setSignature(jObject.getString("signature"));
					account.setIndustry(jObject.getString("industry"));
					account.setProvince(jObject.getString("province"));
					account.setUsername(jObject.getString("username"));
					account.setUid(jObject.getString("uid"));
					account.setProvince_id(jObject.getInt("province_id"));
					account.setIndustry_id(jObject.getInt("industry_id"));
					account.setStage_id(jObject.getInt("stage_id"));
					// Maps the sex text to an id: "男" gives 1, "女" gives 0, "保密" gives 2; any
					// other text leaves sex_id unchanged.
					if (jObject.getString("sex").equals("男")) {
						account.setSex_id(1);
					} else if (jObject.getString("sex").equals("女")) {
						account.setSex_id(0);
					} else if (jObject.getString("sex").equals("保密")) {
						account.setSex_id(2);
					}
					sp.edit().putString("avatar", account.getAvatar())
							.putString("stage", account.getStage())
							.putString("sex", account.getSex())
							.putString("signature", account.getSignature())
							.putString("industry", account.getIndustry())
							.putString("username", account.getUsername())
							.putString("province", account.getProvince())
							.putString("uid", account.getUid())
							.putInt("province_id", account.getProvince_id())
							.putInt("industry_id", account.getIndustry_id())
							.putInt("stage_id", account.getStage_id())
							.putInt("sex_id", account.getSex_id()).commit();

				} else {
					// Only the message is replaced, so the error code from the server stays and
					// onPostExecute still takes the failure branch.
					mresult.setErrstr("获取个人资料失败");
				}
			} catch (APIException e) {
				mresult.setError(1, "网络不给力");
				mresult.printError(TAG + " APIException: " + e.getMessage());
			} catch (JSONException e) {
				mresult.setError(1, "数据错误");
				mresult.printError(TAG + " APIException: " + e.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Closes the dialog that loginGarlelia opened and that the handler left open on
			// success.
			stopProgressDialog();
			if (mresult.isRight()) {
				if (from == null || from.trim().equals("")) {
					Intent intent = new Intent(LoginActivity.this,
							UnLoginHomeActivity.class);
					startActivity(intent);
					overridePendingTransition(R.layout.push_left_in,
							R.layout.push_left_out);
					finish();
				} else {
					finish();
				}
			} else {
				// A failed profile load clears the whole sp store, the auth token saved moments
				// earlier included.
				sp.edit().clear().commit();
				MyToast.makeText(LoginActivity.this, mresult.getErrstr(),
						0, 0).show();
			}
		}

	}

}
