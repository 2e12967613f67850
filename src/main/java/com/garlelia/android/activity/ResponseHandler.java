/*
 * Runs on the main thread and fills the user's own profile screen once the user info arrives. It
 * stores the fan and follow counts, then binds both the normal header and the empty-state header
 * from the same response.
 */
package com.garlelia.android.activity;

import android.os.Handler;
import android.os.Message;

import com.garlelia.android.view.MyToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的个人信息到达：头部与空视图都填上
 */
class ResponseHandler extends Handler {
	private final MyPersonalInformation p;

	ResponseHandler(MyPersonalInformation p) {
		this.p = p;
	}

	@Override
	public void handleMessage(Message msg) {
		p.stopProgressDialog();
		JSONObject json = (JSONObject) msg.obj;
		try {
			// A null obj or a nonzero errno stops here with a toast, and no fields are touched.
			if (json == null || json.getInt("errno") != 0) {
				MyToast.makeText(p, json == null ? "网络不给力" : json.getString("errstr"), 0, 0).show();
				return;
			}
			JSONObject info = json.getJSONObject("data").getJSONObject("user_info");
			// The counts are kept as strings, exactly as the server sends them.
			p.fansCount = info.getString("fans");
			p.followCount = info.getString("follows");
			p.bindHeadInfo(json);
			p.bindEmptyHeadInfo(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
