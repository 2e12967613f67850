/*
 * Second step of phone recovery: it shows the number, checks the typed SMS code on the device, and
 * lets the user ask for a new code after a countdown. A code is accepted when ParamUtil.getMD5Str
 * of the code plus a fixed suffix equals the "activation" string from step one or from the latest
 * resend. The plain code then goes to ForgetPwdPhoneNum3Activity together with the number. The
 * resend button gets the shared click listener only when a countdown finishes. A resend removes
 * that listener, calls the server on a background thread and restarts the 60-second countdown from
 * the Handler. Across configuration changes the old timer is handed over and cancelled, and a new
 * one starts from the saved myTime.
 */
package com.garlelia.android.activitys.forgetpwd;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garlelia.android.R;
import com.garlelia.android.activitys.FatherActivity;
import com.garlelia.android.appwidget.API;
import com.garlelia.android.appwidget.APIException;
import com.garlelia.android.appwidget.MyApplication;
import com.garlelia.android.bean.Mresult;
import com.garlelia.android.service.FxService;
import com.garlelia.android.utils.ParamUtil;
import com.garlelia.android.view.KeyboardLayout;
import com.garlelia.android.view.MyToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  找回密码通过手机号(2)
 */
public class ForgetPwdPhoneNum2Activity extends FatherActivity {


	private Intent intent; 				//Intent对象
	private String phoneNum;			//手机号
	private String activation;			//验证码
	private Handler handler;			//Handler对象
	
	/**
	 * Static, so the value outlives the activity instance. It is the starting length given to each
	 * new CountDownTimer, is reset to 60000 before each resend countdown, and is saved under
	 * "timer_state".
	 */
	private static long  myTime = 60000; 						//倒计时剩余时间
	/**
	 * Holds the countdown started most recently; it is returned from
	 * onRetainNonConfigurationInstance so that a recreated instance can cancel it.
	 */
	private CountDownTimer myTimer;			
	
	private KeyboardLayout ll_root;
	private TextView tv_forget_pwd_phone_num_title;				//提示标题
	private EditText et_forget_pwd_phone_num_check;				//短信验证码
	private Button bt_forget_pwd_phone_num_countdown;			//重新发送
	private Button bt_forget_pwd_phone_num_next;				//下一步
	
	private Mresult mresult = new Mresult();			//Mresult对象
	private final String TAG = getClass().getSimpleName();//当前类的类名
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addThreadActivity(this);					//将当前Activity添加到管理列表中
		setContentView(R.layout.activity_forget_pwd_phone_num2);				//设置Activity对应的页面
		setTitleBar();															//设置标题栏
		
		// After a configuration change the previous instance's timer would keep ticking against
		// the old views, so it is fetched and cancelled here before a new one is started below
		// from the restored myTime.
		if (savedInstanceState != null) {
			myTime = savedInstanceState.getLong("timer_state");
			myTimer = (CountDownTimer) getLastNonConfigurationInstance();
			if (myTimer != null) {
				myTimer.cancel();
			}
		}
		
		intent = getIntent();													//获取Intent对象
		activation = intent.getStringExtra("activation");						//取得上一过程Intent传递给它的Extra
		phoneNum = intent.getStringExtra("phoneNum");							//取得上一过程Intent传递给它的Extra
		
		tv_forget_pwd_phone_num_title = (TextView) findViewById(R.id.tv_forget_pwd_phone_num_title);	//提示标题
		et_forget_pwd_phone_num_check = (EditText) findViewById(R.id.et_forget_pwd_phone_num_check);	//短信验证码
		bt_forget_pwd_phone_num_countdown = (Button) findViewById(R.id.bt_forget_pwd_phone_num_countdown);
		bt_forget_pwd_phone_num_next = (Button) findViewById(R.id.bt_forget_pwd_phone_num_next);		//下一步

		tv_forget_pwd_phone_num_title.setText("您的手机" + phoneNum + ",\n会收到一条含有6位数字的验证码短信");	//设置提示标题
		// The resend button has no click listener until a countdown's onFinish attaches one, so
		// taps on it do nothing during the first countdown.
		bt_forget_pwd_phone_num_next.setOnClickListener(onClickListener);								//下一步
		
		handler = new Handler() {														//Handler对象

			@Override
			public void handleMessage(Message msg) {

				if (msg.what == 1) {												//判断msg.what是否为1

					// Only the resend thread in this class sends arg1 2, and it puts the raw reply
					// JSONObject in obj.
					if (msg.arg1 == 2) {											//判断msg.arg1是否为2

						JSONObject json = (JSONObject) msg.obj;						//获取消息中所带的JSONObject对象
						try {
							// A missing errno is treated like success, and only a present non-zero
							// errno shows errstr. When data is present, activation is replaced, so
							// the next check compares against the newest code.
							if (!json.isNull("errno") && json.getInt("errno") != 0) {				//返回错误时提示错误信息
								MyToast.makeText(ForgetPwdPhoneNum2Activity.this, json.getString("errstr"), Toast.LENGTH_SHORT, 0).show();
							} else if (!json.isNull("data")) {
								activation = json.getJSONObject("data").getString("activation");//获取验证码标识
								MyToast.makeText(ForgetPwdPhoneNum2Activity.this, json.getString("errstr"), Toast.LENGTH_LONG, 0).show();
							}
							
							
							// The countdown restarts on both branches, so a server error also
							// blocks resending for another 60 seconds. A JSONException thrown
							// above skips this restart and leaves the listener in place.
							myTime = 60 * 1000;
							bt_forget_pwd_phone_num_countdown.setOnClickListener(null);
							myTimer = new CountDownTimer(myTime,1000) {
								
								@Override
								public void onTick(long millisUntilFinished) {
									// Integer division drops the fraction; for example, 45500 ms
									// left shows 45.
									bt_forget_pwd_phone_num_countdown.setText((millisUntilFinished /1000) + "秒后可重新发送验证码");
								}
								
								@Override
								public void onFinish() {
									bt_forget_pwd_phone_num_countdown.setEnabled(true);
									bt_forget_pwd_phone_num_countdown.setText("点击重新发送验证码");
									bt_forget_pwd_phone_num_countdown.setOnClickListener(onClickListener);
								}
							 }.start();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				}
			}
		};
		
		//显示倒计时的Timer
		myTimer = new CountDownTimer(myTime,1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				bt_forget_pwd_phone_num_countdown.setText((millisUntilFinished /1000) + "秒后可重新发送验证码");
			}

			@Override
			public void onFinish() {
				bt_forget_pwd_phone_num_countdown.setEnabled(true);
				bt_forget_pwd_phone_num_countdown.setText("点击重新发送验证码");
				bt_forget_pwd_phone_num_countdown.setOnClickListener(onClickListener);
			}
		 }.start();
		ll_root = (KeyboardLayout) findViewById(R.id.ll_root);
		ll_root.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {
			
			@Override
			public void onKeyBoardStateChange(int state) {
				switch (state) {
				case KeyboardLayout.KEYBOARD_STATE_SHOW:
					Intent sintent = new Intent(ForgetPwdPhoneNum2Activity.this, FxService.class);
					stopService(sintent);
					break;
				case KeyboardLayout.KEYBOARD_STATE_HIDE:
					Intent intent = new Intent(ForgetPwdPhoneNum2Activity.this, FxService.class);

					startService(intent);
					break;

				default:
					break;
				}

			}
		});
	}
	
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_forget_pwd_phone_num_next:					//下一步
				// Hashes the trimmed input plus a fixed suffix and compares the result with
				// activation. If activation is null, equals returns false and every code is
				// rejected.
				String checkout = ParamUtil.getMD5Str((et_forget_pwd_phone_num_check.getText().toString().trim() + "!@#$_a1").getBytes());
				if (checkout.equals(activation)) {
					Intent intent = new Intent(ForgetPwdPhoneNum2Activity.this, ForgetPwdPhoneNum3Activity.class);
					intent.putExtra("checkout", et_forget_pwd_phone_num_check.getText().toString().trim());
					intent.putExtra("phoneNum", phoneNum);
					startActivity(intent);
					overridePendingTransition(R.layout.push_left_in, R.layout.push_left_out);
				} else {
					
					MyToast.makeText(ForgetPwdPhoneNum2Activity.this, "验证码不正确!", Toast.LENGTH_SHORT, 0).show();
					
				}
				break;
			case R.id.bt_forget_pwd_phone_num_countdown:			//重新发送
				// checkNetState gates the request, so a tap while offline only shows a toast and
				// the countdown is not restarted.
				if (!mresult.checkNetState(ForgetPwdPhoneNum2Activity.this)) {
					MyToast.makeText(ForgetPwdPhoneNum2Activity.this, "网络不给力", Toast.LENGTH_SHORT, 0).show();
				} else {
					new Thread(new Runnable() {

						// The Message is taken when the Runnable is built on the main thread,
						// before run executes. It is sent only when the call succeeds, so an
						// APIException or JSONException leaves the button as it was and shows
						// nothing.
						Message msg = handler.obtainMessage();					//获取Handler中的Message
						@Override
						public void run() {
							try {
								try {
									JSONObject json = new API().forgetPwdPhoneNum(phoneNum);
									msg.obj = json;
									msg.what = 1;
									msg.arg1 = 2;
									msg.sendToTarget();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} catch (APIException e) {
								e.printStackTrace();
							}
						}
					}).start();
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Hands the running timer to the next instance after a configuration change; onCreate reads it
	 * back through getLastNonConfigurationInstance.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		return myTimer;
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putLong("timer_state", myTime);
		super.onSaveInstanceState(savedInstanceState);
	}

}
