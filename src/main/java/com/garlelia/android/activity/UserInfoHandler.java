/*
 * Handles two kinds of message for HisPersonalInformation: a profile load (arg1 0) and a
 * follow-state change (arg1 1, with the new state in arg2). A null result shows the network toast,
 * and a non-zero errno shows errstr. Otherwise it either updates the relation view, or binds the
 * profile and decides whether private messaging is offered.
 */
package com.garlelia.android.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.garlelia.android.view.MyToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TA 的个人信息到达，或关注状态改变（arg1 为 1）
 */
class UserInfoHandler extends Handler {
	private final HisPersonalInformation hp;

	UserInfoHandler(HisPersonalInformation hp) {
		this.hp = hp;
	}

	@Override
	public void handleMessage(Message msg) {
		JSONObject json = (JSONObject) msg.obj;
		if (json == null) {
			MyToast.makeText(hp, "网络不给力", 0, 0).show();
			return;
		}
		try {
			if (json.getInt("errno") != 0) {
				MyToast.makeText(hp, json.getString("errstr"), 0, 0).show();
			} else if (msg.arg1 == 1) {
				MyToast.makeText(hp, json.getString("errstr"), 1, 0).show();
				// arg2 carries the new relation state chosen by the sender.
				hp.relationState = msg.arg2;
				hp.updateRelationView();
			} else {
				JSONObject data = json.getJSONObject("data");
				hp.userInfo = data.getJSONObject("user_info");
				hp.relationState = data.getInt("ismutual");
				// 能否发私信：与 HisPersonalCenterActivity 同一规则
				int allowpm = hp.userInfo.getInt("allowpm");
				// For example, allowpm 1 with relationState 2 gives 1, allowpm 2 with
				// relationState 2 gives 0, and allowpm 0 gives 1 for any relation.
				hp.allowPmCode = allowpm == 0 || (allowpm == 1 && hp.relationState == 2)
						|| (allowpm == 2 && hp.relationState == 1) ? 1 : 0;
				hp.bindUserInfo();
				hp.updateRelationView();
				hp.sendLayout.setVisibility(hp.allowPm ? View.VISIBLE : View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
