/*
 * Shows the statistics posted by LoadManagerDataRunnable: three totals and a two-line row for each
 * editor.
 */
package com.garlelia.android.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.SimpleAdapter;

import com.garlelia.android.utils.DataDealUtil;
import com.garlelia.android.view.MyToast;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 精选社数据统计：小编、投稿、精品数，以及每位小编的投稿与精品
 */
class ManagerHandler extends Handler {
	private final UpgradeProgress u;

	ManagerHandler(UpgradeProgress u) {
		this.u = u;
	}

	@Override
	public void handleMessage(Message msg) {
		JSONObject data = (JSONObject) msg.obj;
		try {
			// The runnable forwards the whole reply only on error, so an errno key marks failure,
			// and null means the request itself failed.
			if (data == null || data.has("errno")) {
				MyToast.makeText(u, data == null ? "网络不给力" : data.getString("errstr"), 0, 0).show();
				return;
			}
			u.managerEditorNumView.setText(data.getString("editors"));
			u.managerThreadNumView.setText(data.getString("threads"));
			u.managerGoodNumView.setText(data.getString("goods"));
			List<Map<String, Object>> editors = DataDealUtil.JSONArrayToList(u, data.getJSONArray("editor_list"));
			for (Map<String, Object> editor : editors) {
				// For example threads 12 and goods 3 give the second line "投稿 12 · 精品 3".
				editor.put("summary", "投稿 " + editor.get("threads") + " · 精品 " + editor.get("goods"));
			}
			u.listView.setAdapter(new SimpleAdapter(u, editors, android.R.layout.simple_list_item_2,
					new String[] { "username", "summary" }, new int[] { android.R.id.text1, android.R.id.text2 }));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
