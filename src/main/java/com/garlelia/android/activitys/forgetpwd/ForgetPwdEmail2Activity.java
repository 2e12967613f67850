/*
 * Shows the second step of email-based password recovery using the address passed by the previous
 * screen under the "emailUrl" extra. One shared click listener handles two actions. The button
 * opens that address with ACTION_VIEW, so the system chooses which app handles it. The text link
 * returns to LoginActivity and then calls exitThreadActivity; this screen registered itself with
 * MyApplication in onCreate.
 */
package com.garlelia.android.activitys.forgetpwd;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garlelia.android.R;
import com.garlelia.android.activitys.FatherActivity;
import com.garlelia.android.activitys.LoginActivity;
import com.garlelia.android.appwidget.MyApplication;

/**
 * 找回密码通过邮箱(2)
 */
public class ForgetPwdEmail2Activity extends FatherActivity {

	private Intent intent; 				//Intent对象
	/**
	 * Read once in onCreate and parsed as a URI on each button tap; it stays null if the launching
	 * Intent carried no "emailUrl" extra.
	 */
	private String emailUrl;			//邮箱地址
	
	private Button bt_forget_pwd_email;					//登陆
	private TextView tv_forget_pwd_email;				//返回登陆
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addThreadActivity(this);					//将当前Activity添加到管理列表中
		setContentView(R.layout.activity_forget_pwd_email2);					//设置Activity对应的页面
		setTitleBar();															//设置标题栏
		
		intent = getIntent();													//获取Intent对象
		emailUrl = intent.getStringExtra("emailUrl");							//取得上一过程Intent传递给它的Extra
		
		bt_forget_pwd_email = (Button) findViewById(R.id.bt_forget_pwd_email);				//登陆邮箱
		tv_forget_pwd_email = (TextView) findViewById(R.id.tv_forget_pwd_email);			//返回登陆...
		
		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent fintent;															//Intent对象
				// One listener serves both views, so the branch is chosen by view id, and any
				// other id is ignored.
				switch (v.getId()) {
				case R.id.bt_forget_pwd_email:											//登陆邮箱
					String url = emailUrl; 												//邮箱登录地址
					fintent = new Intent(Intent.ACTION_VIEW);							//实例化Intent对象
					fintent.setData(Uri.parse(url)); 									//这是要访问主机的URL
					startActivity(fintent);													//启动 Activity
					overridePendingTransition(R.layout.push_left_in, R.layout.push_left_out);
					break;
				case R.id.tv_forget_pwd_email:											//返回登陆...
					fintent = new Intent(ForgetPwdEmail2Activity.this, LoginActivity.class);		//实例化Intent对象
					// The login screen is started before exitThreadActivity is called on the
					// application object.
					startActivity(fintent);													//启动LoginActivity
					MyApplication.getInstance().exitThreadActivity();								//退出当前线程中所有Activity
					break;
				default:
					break;
				}
			}
		};
		bt_forget_pwd_email.setOnClickListener(onClickListener);									//登陆邮箱
		tv_forget_pwd_email.setOnClickListener(onClickListener);									//返回登陆...
	}
	
	
}
