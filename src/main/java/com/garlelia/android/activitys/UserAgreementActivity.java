/*
 * Static screen: registers with MyApplication's activity list, shows the user agreement layout and
 * sets up the title bar.
 */
package com.garlelia.android.activitys;

import android.os.Bundle;

import com.garlelia.android.R;
import com.garlelia.android.appwidget.MyApplication;

/**
 * 用户协议
 */
public class UserAgreementActivity extends FatherActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_user_agreement);
		setTitleBar();
	}
}
