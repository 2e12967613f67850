/*
 * First step of password recovery by email. It validates the typed address and asks the API, on a
 * worker thread, to send a reset mail. On success it opens ForgetPwdEmail2Activity with the web
 * address of that mailbox's provider. The worker reports through msg.arg1: 1 for success, 2 for a
 * server refusal, and 0 left in place on an exception. msg.obj holds the text to show.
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
import com.garlelia.android.view.MyToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  找回密码通过邮箱(1)
 */
public class ForgetPwdEmail1Activity extends FatherActivity {

	private EditText et_forget_pwd_email;				//邮箱
	private Button bt_forget_pwd_email_next;			//下一步
	private Handler handler;							//Handler对象

	private Mresult mresult = new Mresult();			//Mresult对象

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addThreadActivity(this);					//将当前Activity添加到管理列表中
		setContentView(R.layout.activity_forget_pwd_email1);					//设置Activity对应的页面
		setTitleBar();															//设置标题栏

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				stopProgressDialog();
				if (msg.arg1 == 1) {											//发送成功，去登录邮箱
					// The field is read again when the reply arrives, so an edit made while the
					// request ran changes the link.
					String email = et_forget_pwd_email.getText().toString().trim();
					Intent intent = new Intent(ForgetPwdEmail1Activity.this, ForgetPwdEmail2Activity.class);
					// Keeps everything after the first '@' and puts the mail. prefix and the http
					// scheme before it. The regex check guarantees that an '@' is present.
					intent.putExtra("emailUrl", "http://mail." + email.substring(email.indexOf('@') + 1));
					startActivity(intent);
					overridePendingTransition(R.layout.push_left_in, R.layout.push_left_out);
				} else {
					// Covers both a server refusal (arg1 2) and an exception (arg1 left at 0); obj
					// holds the text for each.
					MyToast.makeText(ForgetPwdEmail1Activity.this, (String) msg.obj, Toast.LENGTH_SHORT, 0).show();
				}
			}
		};

		et_forget_pwd_email = (EditText) findViewById(R.id.et_forget_pwd_email);
		bt_forget_pwd_email_next = (Button) findViewById(R.id.bt_forget_pwd_email_next);
		bt_forget_pwd_email_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String email = et_forget_pwd_email.getText().toString().trim();
				if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
					MyToast.makeText(ForgetPwdEmail1Activity.this, "请输入正确的邮箱", Toast.LENGTH_SHORT, 0).show();
					return;
				}
				startProgressDialog(ForgetPwdEmail1Activity.this, "正在发送...");
				new Thread(new Runnable() {
					@Override
					public void run() {
						Message msg = handler.obtainMessage();
						try {
							JSONObject json = new API().forgetPwdEmail(email);
							mresult.setError(json.getInt("errno"), json.getString("errstr"));
							// Any nonzero errno counts as a refusal, and the server's errstr is
							// shown as is.
							msg.arg1 = mresult.isRight() ? 1 : 2;
							msg.obj = mresult.getErrstr();
						} catch (APIException e) {
							msg.obj = "网络不给力";
						} catch (JSONException e) {
							msg.obj = "数据错误";
						}
						msg.sendToTarget();
					}
				}).start();
			}
		});
	}
}
