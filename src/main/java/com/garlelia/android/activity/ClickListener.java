/*
 * Handles the two action buttons on another user's profile. With no stored auth value it opens
 * login and nothing else happens. The send button opens private messaging, but only when the user
 * allows it. Any other button follows or unfollows on a worker thread and posts the result to the
 * profile's handler.
 */
package com.garlelia.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;

import com.garlelia.android.R;
import com.garlelia.android.activitys.LoginActivity;
import com.garlelia.android.activitys.PrivateLetterActivity;
import com.garlelia.android.appwidget.API;
import com.garlelia.android.appwidget.APIException;
import com.garlelia.android.utils.DataDealUtil;

import java.io.Serializable;

/**
 * TA 的个人信息：关注 / 取消关注，发私信
 */
class ClickListener implements View.OnClickListener {
	private final HisPersonalInformation hp;

	ClickListener(HisPersonalInformation hp) {
		this.hp = hp;
	}

	@Override
	public void onClick(View v) {
		// A null auth value means not logged in; any stored string, even an empty one, counts as
		// logged in.
		if (hp.getSharedPreferences("kaoderv3", Context.MODE_PRIVATE).getString("garlelia_auth", null) == null) {
			hp.startActivity(new Intent(hp, LoginActivity.class).putExtra("from", "HisPersonalCenterActivity"));
		} else if (v.getId() == R.id.tv_his_personal_information_send) {
			if (hp.allowPm) {
				Intent intent = new Intent(hp, PrivateLetterActivity.class);
				// The profile JSON is turned into a map and passed as a Serializable extra for the
				// message screen.
				intent.putExtra("fromItem", (Serializable) DataDealUtil.JSONObjectToMap(hp, hp.userInfo));
				intent.putExtra("from", "HisPersonalCenterActivity");
				hp.startActivity(intent);
			}
		} else if (hp.relationState != -1) {
			new Thread(new Runnable() {
				public void run() {
					Message msg = hp.handler.obtainMessage();
					// arg1 1 tags the message as a follow result; arg2 is 1 after a follow request
					// and 0 after an unfollow.
					msg.arg1 = 1;
					try {
						int uid = Integer.parseInt(hp.uid);
						msg.obj = hp.relationState == 0 ? new API(hp).addFollow(uid) : new API(hp).cancelFollow(uid);
						msg.arg2 = hp.relationState == 0 ? 1 : 0;
					} catch (APIException e) {
						// A null obj tells the handler the request failed.
						msg.obj = null;
					}
					msg.sendToTarget();
				}
			}).start();
		}
	}
}
