/*
 * Handles email registration, where email, username and password are each typed into a field with
 * its own icon watcher. The next button checks the trimmed values and the network, then registers
 * on a worker thread. On success that thread stores the username, email and auth token in
 * preferences. The worker always messages the handler, which either toasts the error or starts
 * UserInfoTask to fetch the profile. The task copies the profile into account and preferences,
 * then opens the user home on success or clears the preferences on failure. The floating FxService
 * follows the keyboard state.
 */
package com.garlelia.android.activitys;

import android.annotation.SuppressLint;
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
import android.widget.Toast;

import com.garlelia.android.R;
import com.garlelia.android.appwidget.API;
import com.garlelia.android.appwidget.APIException;
import com.garlelia.android.appwidget.MyApplication;
import com.garlelia.android.bean.Mresult;
import com.garlelia.android.service.FxService;
import com.garlelia.android.utils.MyTextWatcher;
import com.garlelia.android.utils.ParamUtil;
import com.garlelia.android.view.KeyboardLayout;
import com.garlelia.android.view.MyToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邮箱注册 邮箱 用户名 密码
 *
 */
public class EmailRegisterActivity extends FatherActivity{
	/**
	 * Shared by the registration thread, the handler and UserInfoTask. Each step reads the result
	 * that the one before it stored here.
	 */
	private Mresult mresult = new Mresult();
	private String TAG = this.getClass().getSimpleName();
	private EditText et_register_email;
	private EditText et_register_username;
	private EditText et_register_pwd;
	private TextView tv_register_usephone;
	private TextView tv_register_protocol;
	private Button bt_register_next;
	private Handler handler;
	private ImageView iv_register_email_icon;
	private ImageView iv_register_username_icon;
	private ImageView iv_register_pwd_icon;
	private KeyboardLayout ll_root;//根
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_email_register);
		setTitleBar();
		MyApplication.getInstance().addActivity(this);
		init();
		
		ll_root=(KeyboardLayout) findViewById(R.id.ll_root);
		  /**
		   * 开启关闭悬浮图标
		   */
		  ll_root.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {
	  			
	  			@Override
	  			public void onKeyBoardStateChange(int state) {
	  				switch (state) {
	  				case KeyboardLayout.KEYBOARD_STATE_HIDE:
	  					Intent intent = new Intent(EmailRegisterActivity.this,FxService.class);
	  					startService(intent);
	  					break;
	  				case KeyboardLayout.KEYBOARD_STATE_SHOW:
	  					Intent sintent = new Intent(EmailRegisterActivity.this,FxService.class);
	  					stopService(sintent);
	  					break;
	  				}
	  			}
	  		});
		
	}

	private void init() {
		et_register_email = (EditText) findViewById(R.id.et_register_email);
		et_register_username = (EditText) findViewById(R.id.et_register_username);
		et_register_pwd = (EditText) findViewById(R.id.et_register_pwd);
		iv_register_email_icon = (ImageView) findViewById(R.id.iv_register_email_icon);
		iv_register_username_icon = (ImageView) findViewById(R.id.iv_register_username_icon);
		iv_register_pwd_icon = (ImageView) findViewById(R.id.iv_register_pwd_icon);
		// Each field gets its own MyTextWatcher, bound to its icon and a pair of drawables.
		et_register_email.addTextChangedListener(new MyTextWatcher(et_register_email, iv_register_email_icon, R.drawable.login_register_mail, R.drawable.login_register_mail_r));
		et_register_username.addTextChangedListener(new MyTextWatcher(et_register_username, iv_register_username_icon, R.drawable.login_register_user, R.drawable.login_register_user_r));
		et_register_pwd.addTextChangedListener(new MyTextWatcher(et_register_pwd, iv_register_pwd_icon, R.drawable.login_register_lock, R.drawable.login_register_lock_r));
		tv_register_usephone = (TextView) findViewById(R.id.tv_register_usephone);
		tv_register_protocol = (TextView) findViewById(R.id.tv_register_protocol);
		bt_register_next = (Button) findViewById(R.id.bt_register_next);
		bt_register_next.setOnClickListener(onClickListener);
		tv_register_protocol.setOnClickListener(onClickListener);
		tv_register_usephone.setOnClickListener(onClickListener);
		// Receives what 1 from the registration thread once mresult is set. Success starts
		// UserInfoTask and failure toasts errstr. The progress dialog is closed before the task
		// starts, and onPostExecute calls stopProgressDialog again.
		handler = new Handler(){
			public void handleMessage(Message msg){
				if (msg.what == 1) {
					stopProgressDialog();
					if (!mresult.isRight()) {
						MyToast.makeText(EmailRegisterActivity.this, mresult.getErrstr(), Toast.LENGTH_SHORT, 0).show();
					}else {
						UserInfoTask task = new UserInfoTask();
						task.execute();
					}
				}
			};
		};
	}
	
	 View.OnClickListener onClickListener = new View.OnClickListener() {
		@SuppressLint("NewApi") @Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_register_next://下一步
				String email = et_register_email.getText().toString().trim();
				String username = et_register_username.getText().toString().trim();
				String password = et_register_pwd.getText().toString().trim();
				// ParamUtil checks the three trimmed values; if that fails, nothing is sent.
				if(!ParamUtil.validateParams(email, username, password)) {
					MyToast.makeText(EmailRegisterActivity.this, "注册信息不能为空", Toast.LENGTH_SHORT, 0).show();
					return;
				}
				registerGarlelia(email, username, password);
				break;
			case R.id.tv_register_protocol://协议
				Intent userAgreementIntent = new Intent(EmailRegisterActivity.this,UserAgreementActivity.class);
				startActivity(userAgreementIntent);
				overridePendingTransition(R.layout.push_left_in,R.layout.push_left_out);
				break;
			case R.id.tv_register_usephone://使用手机注册
				Intent intent = new Intent(EmailRegisterActivity.this, PhoneNumRegister1Activity.class);
				startActivity(intent);
				overridePendingTransition(R.layout.push_left_in,R.layout.push_left_out);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 注册考得网络
	 * 
	 * @param email
	 * @param username
	 * @param password
	 */
	private void registerGarlelia(final String email, final String username, final String password) {
		// With no network, no thread starts and no message reaches the handler.
		if (!mresult.checkNetState(this)) {
			MyToast.makeText(this, "网络不给力", Toast.LENGTH_SHORT, 0).show();
		} else {
			startProgressDialog(this, "正在提交服务器...");
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// The arguments go in this order: email, password, then username.
						JSONObject json = new API().registerGarlelia(email, password, username);
						setError(mresult, json.getInt("errno"), json.getString("errstr"));
						// The username, email and garlelia_auth are stored only on success.
						// commit() writes synchronously, so they are saved before the finally
						// block messages the handler.
						if (mresult.isRight()) {
							/** 保存用户信息 */
							sp.edit().putString("username", username)
									 .putString("email", email)
									 .putString("garlelia_auth", json.getString("garlelia_auth"))
									 .commit();
						} 
					} catch (APIException e) {
						setError(mresult, 1, "网络不给力");
						printError(TAG + " APIException: " + e.getMessage());
					} catch (JSONException e) {
						setError(mresult, 1, "数据错误");
						printError(TAG + " JSONException:" + e.getMessage());
					}finally{
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.sendToTarget();
					}
				}
			}).start();
		}
	}
	/**
	 * Fetches the profile after registration and copies each field into account and the sp
	 * preferences. It leaves the outcome in mresult for onPostExecute, which runs on the main
	 * thread.
	 */
	private class UserInfoTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				JSONObject json = new API(EmailRegisterActivity.this).getUserInfo();
				mresult.setError(json.getInt("errno"), json.getString("errstr"));
				if (mresult.isRight()) {
					JSONObject jObject = json.getJSONObject("data").getJSONObject("user_info");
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
					// The sex strings map to sex_id as "男" to 1, "女" to 0 and "保密" to 2. Any other
					// string leaves sex_id as account already held it.
					if (jObject.getString("sex").equals("男")) {
						account.setSex_id(1);
					} else if (jObject.getString("sex").equals("女")) {
						account.setSex_id(0);
					} else if(jObject.getString("sex").equals("保密")){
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
					.putInt("sex_id", account.getSex_id())
					.commit();
				}else {
					// Replaces the message that onPostExecute shows in its toast.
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
			stopProgressDialog();
			// Success opens UserHomeActivity, finishes this activity, and then calls exit() on the
			// MyApplication instance this activity was added to in onCreate.
			if (mresult.isRight()) {
				Intent intent = new Intent(EmailRegisterActivity.this, UserHomeActivity.class);
				startActivity(intent);
				overridePendingTransition(R.layout.push_left_in,R.layout.push_left_out);
				finish();
				MyApplication.getInstance().exit();
			}else {
				// Failure clears every stored preference before toasting errstr, including the
				// username, email and garlelia_auth written after registration.
				sp.edit().clear().commit();
				MyToast.makeText(EmailRegisterActivity.this, mresult.getErrstr(), Toast.LENGTH_SHORT, 0).show();
			}
		}
	}
}
