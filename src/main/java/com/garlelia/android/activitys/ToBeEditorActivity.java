/*
 * Shows the forum owner's name and avatar taken from the Intent extras. The apply button sends a
 * toBeEditor request for fid on a worker thread. The worker turns each caught outcome into
 * mresult, using errno 1 for a network failure or unreadable JSON, then signals the handler. The
 * handler dismisses the dialog, sets the result code and finishes.
 */
package com.garlelia.android.activitys;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlelia.android.R;
import com.garlelia.android.appwidget.API;
import com.garlelia.android.appwidget.APIException;
import com.garlelia.android.appwidget.MyApplication;
import com.garlelia.android.bean.Mresult;
import com.garlelia.android.utils.ImageCacheUtil;
import com.garlelia.android.view.MyToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请成为精选社小编：成功返回 R.id.avatar，失败返回 R.id.tv_activity_to_be_editor_name
 */
public class ToBeEditorActivity extends FatherActivity {
	private static final String TAG = "ToBeEditorActivity";
	private int fid;
	private Handler handler;
	private Mresult mresult = new Mresult();

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_to_be_editor);
		setTitleBar();
		// Defaults to -1 when the caller passed no fid, and that value is still sent as is.
		fid = getIntent().getIntExtra("fid", -1);
		((TextView) findViewById(R.id.tv_activity_to_be_editor_name)).setText("社长：" + getIntent().getStringExtra("modName"));
		ImageCacheUtil.setImageView(getIntent().getStringExtra("modAvatar"),
				(ImageView) findViewById(R.id.iv_activity_to_be_editor_avatar), this);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				stopProgressDialog();
				if (mresult.isRight()) {
					setResult(R.id.avatar);
				} else {
					// Only failures show a toast; success is reported solely through the result
					// code.
					MyToast.makeText(ToBeEditorActivity.this, mresult.getErrstr(), 0, 0).show();
					setResult(R.id.tv_activity_to_be_editor_name);
				}
				// The screen closes after every attempt, so trying again means opening it anew.
				finish();
			}
		};
		findViewById(R.id.bt_activity_to_be_editor_apply).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startProgressDialog(ToBeEditorActivity.this, "正在申请...");
				new Thread() {
					@Override
					public void run() {
						try {
							JSONObject json = new API(ToBeEditorActivity.this).toBeEditor(fid);
							mresult.setError(json.getInt("errno"), json.getString("errstr"));
						} catch (APIException e) {
							mresult.setError(1, "网络不给力");
						} catch (JSONException e) {
							mresult.printError(TAG + " JSONException: " + e.getMessage());
							mresult.setError(1, "数据错误");
						}
						// The message carries no data. The handler reads the shared mresult, which
						// was written before this send.
						handler.sendEmptyMessage(1);
					}
				}.start();
			}
		});
	}
}
