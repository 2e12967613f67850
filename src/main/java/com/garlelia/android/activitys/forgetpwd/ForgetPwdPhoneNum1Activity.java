/*
 * First step of phone-based password recovery: it checks the typed number on the device, asks the
 * server to send a code, and on success opens ForgetPwdPhoneNum2Activity with the server's
 * "activation" value and the number. The network call runs on a plain background thread. That
 * thread touches no views and reports only through the Handler: what is always 1, arg1 1 means
 * success and arg1 2 means failure, and obj holds the payload or the text to show. A progress
 * dialog is opened before the thread starts, and the Handler closes it whatever the outcome. A
 * keyboard listener stops FxService while the soft keyboard is up and starts it again when the
 * keyboard hides.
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
import android.widget.Toast;

import com.garlelia.android.R;
import com.garlelia.android.activitys.FatherActivity;
import com.garlelia.android.appwidget.API;
import com.garlelia.android.appwidget.APIException;
import com.garlelia.android.appwidget.MyApplication;
import com.garlelia.android.bean.Mresult;
import com.garlelia.android.service.FxService;
import com.garlelia.android.view.KeyboardLayout;
import com.garlelia.android.view.MyToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  找回密码通过手机号(1)
 */
public class ForgetPwdPhoneNum1Activity extends FatherActivity {

	private EditText et_forget_pwd_phone_num;			//手机号
	private Button bt_forget_pwd_phone_num_next;		//下一步
	/**
	 * Created on the main thread in onCreate, so handleMessage runs there and may update views;
	 * the worker thread only posts messages to it.
	 */
	private Handler handler;							//Handler对象
	private KeyboardLayout ll_root;
	
	/**
	 * Shared with the worker thread, which stores errno and errstr in it before isRight decides
	 * between the success and failure message.
	 */
	private Mresult mresult = new Mresult();			//Mresult对象
	private final String TAG = getClass().getSimpleName();//当前类的类名
	
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addThreadActivity(this);					//将当前Activity添加到管理列表中
		setContentView(R.layout.activity_forget_pwd_phone_num1);				//设置Activity对应的页面
		setTitleBar();															//设置标题栏
		ll_root = (KeyboardLayout) findViewById(R.id.ll_forget_pwd_phone1_root);
		ll_root.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {
			
			@Override
			public void onKeyBoardStateChange(int state) {
				switch (state) {
				case KeyboardLayout.KEYBOARD_STATE_SHOW:
					Intent sintent = new Intent(ForgetPwdPhoneNum1Activity.this, FxService.class);
					stopService(sintent);
					break;
				case KeyboardLayout.KEYBOARD_STATE_HIDE:
					Intent intent = new Intent(ForgetPwdPhoneNum1Activity.this, FxService.class);

					startService(intent);
					break;

				default:
					break;
				}

			}
		});

		
		handler = new Handler() {											//Handler对象

			@Override
			public void handleMessage(Message msg) {

				if (msg.what == 1) {										//判断msg.what是否为1
					String message = (String) msg.obj;						//获取消息中所带的字符串
					stopProgressDialog();									//停止显示ProgressDialog对话框

					// For arg1 1, obj carries the activation string, while the phone number is
					// read again from the input field when the reply is handled.
					if (msg.arg1 == 1) {									//判断msg.arg1是否为1
						
						Intent intent = new Intent(ForgetPwdPhoneNum1Activity.this,ForgetPwdPhoneNum2Activity.class);	//实例化Intent对象
						intent.putExtra("activation", message);             	//给它添加要传递的Extra
						intent.putExtra("phoneNum", et_forget_pwd_phone_num.getText().toString().trim());		//给它添加要传递的Extra
						startActivity(intent);									//启动ForgetPwdPhoneNum2Activity
						overridePendingTransition(R.layout.push_left_in, R.layout.push_left_out);

					} else if (msg.arg1 == 2) {								//判断msg.arg1是否为2

						MyToast.makeText(ForgetPwdPhoneNum1Activity.this, message, Toast.LENGTH_SHORT, 0).show();													//显示信息提示
	
					}
				}
			}
		};

		et_forget_pwd_phone_num = (EditText) findViewById(R.id.et_forget_pwd_phone_num);				//手机号
		bt_forget_pwd_phone_num_next = (Button) findViewById(R.id.bt_forget_pwd_phone_num_next);		//下一步
		
		bt_forget_pwd_phone_num_next.setOnClickListener(new View.OnClickListener() {							//下一步 点击监听器
			@Override
			public void onClick(View v) {
				// Trimmed so leading or trailing spaces do not fail the pattern check below.
				final String num = et_forget_pwd_phone_num.getText().toString().trim();			//获取手机号
				if(isMobileNO(num)){
					startProgressDialog(ForgetPwdPhoneNum1Activity.this, "正在发送...");					//开启显示ProgressDialog对话框
					new Thread(new Runnable() {													//线程
						
						@Override
						public void run() {
							// Obtained from handler so that sendToTarget delivers it to the
							// main-thread Handler.
							Message msg = handler.obtainMessage();									//获取Handler中的Message
							try {
								JSONObject json = new API().forgetPwdPhoneNum(num);					//获取返回的json数据
								mresult.setError(json.getInt("errno"), json.getString("errstr"));	//设置错误信息
								if (mresult.isRight()) {											//判断返回状态结果是否正确
									// Only data.activation is forwarded; a reply judged right but
									// lacking data or activation throws JSONException and ends in
									// the data-error toast.
									msg.obj = json.getJSONObject("data").getString("activation");		//填充Message对象的obj
									msg.arg1 = 1;													//添加arg1成功标识
									msg.what = 1;													//填充Message对象的what
									msg.sendToTarget();												//发送消息
								} else {
									msg.obj = json.getString("errstr");								//填充Message对象的obj
									msg.arg1 = 2;													//添加arg1失败标识
									msg.what = 1;													//填充Message对象的what
									msg.sendToTarget();												//发送消息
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
					}).start();																	//开启线程
				}else{
					MyToast.makeText(ForgetPwdPhoneNum1Activity.this, "请输入正确的手机号", Toast.LENGTH_SHORT, 0).show();	//显示信息提示
				}
			}
		});
	}
	
	/**
	 * 
	 * 方法:	验证手机号码<br>
	 */
	private boolean isMobileNO(String mobiles){
	    // Accepts exactly 11 digits starting with 13, 14, 15, 17 or 18, where after 15 the third
	    // digit may be any digit except 4. For example 13812345678 matches, while 15412345678,
	    // 16012345678 and the 10-digit 1381234567 fail. The pattern is compiled again on every
	    // call.
	    Pattern p = Pattern.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9]))\\d{8}$");
	    Matcher m = p.matcher(mobiles);
	    return m.matches();
	}
}
