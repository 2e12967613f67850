/*
 * Sends a like for the current comment from a worker thread. It posts what 4 on success and what 2
 * otherwise.
 */
package com.garlelia.android.activity;

import android.os.Message;
import android.view.View;

import com.garlelia.android.appwidget.API;
import com.garlelia.android.appwidget.APIException;
import com.garlelia.android.view.MyToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 赞这条点评（赞过的不再赞）
 */
class FavourClickListener implements View.OnClickListener {
	private final ReplyToComment r;

	FavourClickListener(ReplyToComment r) {
		this.r = r;
	}

	@Override
	public void onClick(View v) {
		// liked is set by the handler after a successful like, so a second tap is blocked here
		// without calling the server.
		if (r.liked) {
			MyToast.makeText(r, "您已经赞过了", 0, 0).show();
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				// It defaults to what 2 with a null obj, so a failed request ends in the handler's
				// network toast.
				Message msg = r.handler.obtainMessage(2);
				try {
					JSONObject json = new API(r).sayGood(r.fid, r.authorUid, r.replyId);
					msg.what = json.getInt("errno") == 0 ? 4 : 2;
					msg.obj = json;
				} catch (APIException e) {
					r.networkChecker.logError("APIException:" + e.getMessage());
				} catch (JSONException e) {
					r.networkChecker.logError("JSONException:" + e.getMessage());
				}
				msg.sendToTarget();
			}
		}).start();
	}
}
