/*
 * Asks the user to join a featured forum before an action, then subscribes on a worker thread and
 * reports back on the UI thread. Confirming the dialog leads to join, which calls the API, records
 * the outcome under join_forum in the kaoderv3 preferences and shows a toast. The context passed
 * in must be an Activity, since results are posted through runOnUiThread.
 */
package com.garlelia.android.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.garlelia.android.R;
import com.garlelia.android.appwidget.API;
import com.garlelia.android.appwidget.APIException;
import com.garlelia.android.view.ConfirmDialog;
import com.garlelia.android.view.MyToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 还没加入精选社时：先加入才能回应
 */
public class ForumJoiner {

	public static void showJoinForumDialog(final Context context, final int fid, String forumName, String action) {
		// One-slot array so the click listener, built inside the constructor call, can reach its
		// own dialog once it is assigned.
		final ConfirmDialog[] dialog = new ConfirmDialog[1];
		dialog[0] = new ConfirmDialog(context, R.style.ForumDetailDialog, "加入「" + forumName + "」后才能" + action, "加入", "取消",
				new View.OnClickListener() {
					public void onClick(View v) {
						dialog[0].dismiss();
						// Only the view with id android.R.id.button1 starts the join; any other
						// click just closes the dialog.
						if (v.getId() == android.R.id.button1) {
							join(context, fid);
						}
					}
				});
		dialog[0].show();
	}

	/** 加入精选社，记下已加入(join_forum) */
	public static void join(final Context context, final int fid) {
		new Thread(new Runnable() {
			public void run() {
				try {
					// The network call runs off the UI thread; its reply is read and shown only
					// inside runOnUiThread.
					final JSONObject json = new API(context).subscribe(fid);
					((Activity) context).runOnUiThread(new Runnable() {
						public void run() {
							try {
								boolean joined = json.getInt("errno") == 0;
								// Stores false as well as true, so a failed join overwrites an
								// earlier true; commit writes synchronously.
								context.getSharedPreferences("kaoderv3", Context.MODE_PRIVATE).edit().putBoolean("join_forum", joined).commit();
								// Shows the server's own errstr, with 1 as the type argument on
								// success and 0 otherwise.
								MyToast.makeText(context, json.getString("errstr"), joined ? 1 : 0, 0).show();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				} catch (APIException e) {
					e.printStackTrace();
					((Activity) context).runOnUiThread(new Runnable() {
						public void run() {
							MyToast.makeText(context, "网络不给力", 0, 0).show();
						}
					});
				}
			}
		}).start();
	}
}
