/*
 * Runs on the main thread and shows the results from the upgrade progress screen's workers. It
 * tells three payloads apart: a null obj means failure, what 2 is a leave-group result, and what 1
 * carries either progress data or an error object.
 */
package com.garlelia.android.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

import com.garlelia.android.util.ImageLoader;
import com.garlelia.android.view.MyToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的升级进度（what 1，arg1 为 1 时来自缓存）；退出精选社的结果（what 2）
 */
class EditorHandler extends Handler {
	private final UpgradeProgress u;

	EditorHandler(UpgradeProgress u) {
		this.u = u;
	}

	@Override
	public void handleMessage(Message msg) {
		JSONObject data = (JSONObject) msg.obj;
		try {
			// A null obj is checked first, so both message types show the network toast on
			// failure.
			if (data == null) {
				MyToast.makeText(u, "网络不给力", 0, 0).show();
			} else if (msg.what == 2) {
				MyToast.makeText(u, data.getString("errstr"), data.getInt("errno") == 0 ? 1 : 0, 0).show();
				// After a successful leave, the group name is saved for another screen to read,
				// and then this screen closes.
				if (data.getInt("errno") == 0) {
					u.getSharedPreferences("kaoderv3", Context.MODE_PRIVATE).edit().putString("exit_forum_name", u.forumName).commit();
					u.finish();
				}
			} else if (data.has("errno")) {
				MyToast.makeText(u, data.getString("errstr"), 0, 0).show();
			} else {
				u.usernameView.setText(data.getString("username"));
				ImageLoader.loadImage(data.getString("avatar"), u.avatarView);
				u.upgradeView.setText(data.getString("level"));
				u.indexView.setText(data.getString("index"));
				u.readyNumView.setText(data.getString("ready"));
				u.successRateView.setText(data.getString("success_rate") + "%");
				// 蓝条是精品，红条是待审
				u.blueView.setLayoutParams(new LinearLayout.LayoutParams(0, 8, data.getInt("goods")));
				u.redView.setLayoutParams(new LinearLayout.LayoutParams(0, 8, data.getInt("ready")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
