/*
 * Final step of phone recovery: it shows the number, takes the new password twice, and submits it
 * with the verified code to API.changePwdPhoneNum. Input is checked on the main thread before the
 * request runs on a background thread. The thread reports through the Handler with what 1, arg1 1
 * for success or 2 for failure, and the text to show in obj. On success the Handler sets a
 * "fromForgetPwd" flag in sp, opens LoginActivity and calls exitThreadActivity; on failure it
 * shows the server's or a fixed error text. As in the earlier steps, FxService is stopped while
 * the soft keyboard shows and started again when it hides.
 */
package com.garlelia.android.activitys.forgetpwd;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garlelia.android.R;
import com.garlelia.android.activitys.FatherActivity;
import com.garlelia.android.activitys.LoginActivity;
import com.garlelia.android.appwidget.API;
import com.garlelia.android.appwidget.APIException;
import com.garlelia.android.appwidget.MyApplication;
import com.garlelia.android.bean.Mresult;
import com.garlelia.android.service.FxService;
import com.garlelia.android.view.KeyboardLayout;
import com.garlelia.android.view.MyToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  找回密码通过手机号(3)
 */
public class ForgetPwdPhoneNum3Activity extends FatherActivity {


	private Intent intent; 										//Intent对象
	private String phoneNum;									//手机号
	/**
	 * The plain SMS code from step two, passed unchanged as the third argument of
	 * changePwdPhoneNum.
	 */
	private String checkout;									//验证码
	private Handler handler;									//Handler对象
	
	/**
	 * Declared as a TextView and used only to display the number; the request uses phoneNum, not
	 * this view's text.
	 */
	private TextView et_forget_pwd_phone_num;					//登陆帐号
	private EditText et_forget_pwd_phone_num_pwd;				//登陆密码
	private EditText et_forget_pwd_phone_num_pwd2;				//确认密码
	private Button bt_forget_pwd_phone_num_enter;				//确定
	private KeyboardLayout ll_root;
	
	/**
	 * Written by the worker thread through setError before isRight decides which message is sent.
	 */
	private Mresult mresult = new Mresult();			//Mresult对象
	private final String TAG = getClass().getSimpleName();//当前类的类名
	
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addThreadActivity(this);					//将当前Activity添加到管理列表中
		setContentView(R.layout.activity_forget_pwd_phone_num3);				//设置Activity对应的页面
		setTitleBar();															//设置标题栏
		ll_root = (KeyboardLayout) findViewById(R.id.ll_root);
		ll_root.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {
			
			@Override
			public void onKeyBoardStateChange(int state) {
				switch (state) {
				case KeyboardLayout.KEYBOARD_STATE_SHOW:
					Intent sintent = new Intent(ForgetPwdPhoneNum3Activity.this, FxService.class);
					stopService(sintent);
					break;
				case KeyboardLayout.KEYBOARD_STATE_HIDE:
					Intent intent = new Intent(ForgetPwdPhoneNum3Activity.this, FxService.class);

					startService(intent);
					break;

				default:
					break;
				}

			}
		});
		intent = getIntent();													//获取Intent对象
		phoneNum = intent.getStringExtra("phoneNum");							//取得上一过程Intent传递给它的Extra
		checkout = intent.getStringExtra("checkout");							//取得上一过程Intent传递给它的Extra
		
		handler = new Handler(){												//Handler对象
			
			@Override
			public void handleMessage(Message msg) {
				
				if(msg.what == 1){											//判断msg.what是否为1
					String message = (String) msg.obj;						//获取消息中所带的字符串
					stopProgressDialog();									//停止显示ProgressDialog对话框
					
					if(msg.arg1 == 1){										//判断msg.arg1是否为1
						
						Intent intent = new Intent(ForgetPwdPhoneNum3Activity.this, LoginActivity.class);//实例化Intent对象
						// The flag is committed before LoginActivity starts. The check below reads
						// it back, and since it was just set to true, exitThreadActivity is
						// called.
						sp.edit().putBoolean("fromForgetPwd", true).commit();
						startActivity(intent);								//启动LoginActivity
						if (sp.getBoolean("fromForgetPwd", false)) {
							MyApplication.getInstance().exitThreadActivity();				//退出当前线程中所有Activity
						}
					} else if(msg.arg1 == 2){								//判断msg.arg1是否为2
						
						MyToast.makeText(ForgetPwdPhoneNum3Activity.this, message, Toast.LENGTH_SHORT, 0).show();													//显示信息提示
					}
				}
			}
		};
		
		et_forget_pwd_phone_num = (TextView) findViewById(R.id.et_forget_pwd_phone_num);					//账户登陆帐号
		et_forget_pwd_phone_num_pwd = (EditText) findViewById(R.id.et_forget_pwd_phone_num_pwd);				//新密码
		et_forget_pwd_phone_num_pwd2 = (EditText) findViewById(R.id.et_forget_pwd_phone_num_pwd2);				//确认密码
		et_forget_pwd_phone_num.setText(phoneNum);	//设置手机号
		bt_forget_pwd_phone_num_enter = (Button) findViewById(R.id.bt_forget_pwd_phone_num_enter);				//确定
		bt_forget_pwd_phone_num_enter.setOnClickListener(new View.OnClickListener() {								//确定 点击监听器
			
			@Override
			public void onClick(View v) {
				// EditText.length() counts characters, so each field must hold 6 to 33 characters
				// inclusive: 6 passes, while 5 or 34 fails. Spaces count, since nothing is
				// trimmed, and the match check runs only after both lengths pass.
				if(et_forget_pwd_phone_num_pwd.length() <= 33 && et_forget_pwd_phone_num_pwd.length() >= 6 && et_forget_pwd_phone_num_pwd2.length() <= 33 && et_forget_pwd_phone_num_pwd2.length() >= 6){
					// Compared without trimming, so "abc123" and "abc123 " differ and are
					// rejected.
					if(!et_forget_pwd_phone_num_pwd.getText().toString().equals(et_forget_pwd_phone_num_pwd2.getText().toString())){
						MyToast.makeText(ForgetPwdPhoneNum3Activity.this, "两次密码输入必须一致", Toast.LENGTH_SHORT, 0).show();
					}else{
						startProgressDialog(ForgetPwdPhoneNum3Activity.this, "正在重置...");							//开启显示ProgressDialog对话框
						new Thread(new Runnable() {																	//线程
							@Override
							public void run() {
								// Each branch below, including both catch blocks, sends this
								// message once, so the Handler closes the progress dialog opened
								// above.
								Message msg = handler.obtainMessage();												//获取Handler中的Message
								try {
									// The password is read from the EditText on this worker thread
									// at the moment of the call, untrimmed.
									JSONObject json = new API().changePwdPhoneNum(phoneNum, et_forget_pwd_phone_num_pwd.getText().toString(), checkout);//获取返回的json数据
									mresult.setError(json.getInt("errno"), json.getString("errstr"));				//设置错误信息
									if(mresult.isRight()){															//判断返回状态结果是否正确
										// On success errstr is still placed in obj, although the
										// Handler's success branch does not show it.
										msg.obj = json.getString("errstr");											//填充Message对象的obj
										msg.arg1 = 1;																//添加arg1成功标识
										msg.what = 1;																//填充Message对象的what
										msg.sendToTarget();															//发送消息
									}else {																			//返回状态不正确
										msg.obj = json.getString("errstr");											//填充Message对象的obj
										msg.arg1 = 2;																//添加arg1失败标识
										msg.what = 1;																//填充Message对象的what
										msg.sendToTarget();															//发送消息
									}
								} catch (APIException e) {
									e.printStackTrace();
									msg.obj = "网络不给力";
									msg.arg1 = 2;
									msg.what = 1;
									msg.sendToTarget();
								} catch (JSONException e) {
									e.printStackTrace();
									msg.obj = "数据错误";
									msg.arg1 = 2;
									msg.what = 1;
									msg.sendToTarget();
								}
							}
						}).start();																					//开启线程
					}
				}else{
					MyToast.makeText(ForgetPwdPhoneNum3Activity.this, "密码长度在6~33之间", Toast.LENGTH_SHORT, 0).show();
				}
			}
		});
	}
	
	/**
	 * This override and onStop only call the superclass and add no behavior.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	
	}
}
