/*
 * Settings screen with two feedback buttons and an update check. The update check calls
 * API.updateGarlelia with the installed versionName on a worker thread and returns the answer
 * through a Message. A null obj means failure, and arg1 0 means the app is up to date. Any other
 * arg1 opens UpdateActivity with the download url.
 */
package com.garlelia.android.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.garlelia.android.R;
import com.garlelia.android.appwidget.API;
import com.garlelia.android.appwidget.MyApplication;
import com.garlelia.android.view.MyToast;

import org.json.JSONObject;

/**
 * 设置：意见反馈、检查更新
 */
public class UserHomeSettingActivity extends FatherActivity implements View.OnClickListener {
	private Handler handler;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_user_home_setting);
		setTitleBar();
		findViewById(R.id.bt_setting_feedback).setOnClickListener(this);
		findViewById(R.id.bt_setting_feedback_pic).setOnClickListener(this);
		findViewById(R.id.bt_setting_update).setOnClickListener(this);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				stopProgressDialog();
				// Checked first because obj is set only when the whole request succeeded. arg1
				// alone can't tell a failure from an up-to-date reply, since both leave it at 0.
				if (msg.obj == null) {
					MyToast.makeText(UserHomeSettingActivity.this, "网络不给力", 0, 0).show();
				} else if (msg.arg1 == 0) {
					MyToast.makeText(UserHomeSettingActivity.this, "已经是最新版本了", 1, 0).show();
				} else {
					Intent intent = new Intent(UserHomeSettingActivity.this, UpdateActivity.class);
					intent.putExtra("newVersionUrl", (String) msg.obj);
					startActivity(intent);
					overridePendingTransition(R.layout.push_left_in, R.layout.push_left_out);
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_setting_feedback:
			startActivity(new Intent(this, FeedbackActivity.class));
			overridePendingTransition(R.layout.push_left_in, R.layout.push_left_out);
			break;
		case R.id.bt_setting_feedback_pic:
			startActivity(new Intent(this, FeedbackTemporarilyActivity.class));
			overridePendingTransition(R.layout.push_left_in, R.layout.push_left_out);
			break;
		case R.id.bt_setting_update:
			startProgressDialog(this, "正在检查更新...");
			new Thread() {
				@Override
				public void run() {
					Message msg = handler.obtainMessage();
					try {
						String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
						JSONObject json = new API().updateGarlelia(version);
						// A missing upgradecode throws before obj is set, which makes the handler
						// report a network error.
						msg.arg1 = json.getInt("upgradecode");
						// An empty string rather than null marks the up-to-date case, so the
						// handler doesn't treat it as a failure. downurl is read only when an
						// upgrade is offered.
						msg.obj = msg.arg1 == 0 ? "" : json.getString("downurl");
					} catch (Exception e) {
						// Any exception, including a missing package entry, only prints a line and
						// leaves obj null.
						System.err.println("checkversion: " + e.getMessage());
					}
					msg.sendToTarget();
				}
			}.start();
			break;
		}
	}
}
