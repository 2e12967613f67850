/*
 * Second step of posting: it lists the featured clubs the user can post to and publishes the draft
 * to the one tapped. run(null) fetches the list, and run(fid) publishes the activity's title and
 * content; both results come back to show() on the UI thread. The publishing flag blocks a second
 * tap until a failure clears it.
 */
package com.garlelia.android.activitys.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garlelia.android.R;
import com.garlelia.android.activity.Contribute;
import com.garlelia.android.appwidget.API;
import com.garlelia.android.appwidget.APIException;
import com.garlelia.android.view.MyToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投稿的第二步：选一个加入了的精选社，发布写好的投稿
 */
public class ContributeFragment extends Fragment {
	/**
	 * names and fids are filled at the same indexes, so a list position gives the matching fid.
	 */
	private final List<String> names = new ArrayList<String>();
	private final List<String> fids = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private boolean publishing;// 发布中：不再重复发布

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = (ListView) inflater.inflate(R.layout.fragment_contribute, container, false);
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The flag is set before the request starts, so a quick second tap cannot publish
				// twice.
				if (!publishing) {
					publishing = true;
					run(fids.get(position));
				}
			}
		});
		// The first call has a null fid, which loads the list of clubs.
		run(null);
		return list;
	}

	/** 取可以投稿的精选社（fid 为空时），或把投稿发到 fid */
	private void run(final String fid) {
		// The host activity is captured on the UI thread so that the worker can use it.
		final Contribute contribute = (Contribute) getActivity();
		new Thread(new Runnable() {
			public void run() {
				try {
					final JSONObject json = fid == null ? new API(contribute).editDrafts3()
							: new API(contribute).publishThread(contribute.getData().getString("title"), contribute.getData().getString("content"), fid, "",
									"", "0");
					// show changes the adapter and shows toasts, so it runs on the UI thread.
					contribute.runOnUiThread(new Runnable() {
						public void run() {
							show(contribute, fid, json);
						}
					});
				} catch (APIException e) {
					e.printStackTrace();
					contribute.runOnUiThread(new Runnable() {
						public void run() {
							// Clearing the flag lets the user tap a club again after a network
							// failure.
							publishing = false;
							MyToast.makeText(contribute, "网络不给力", 0, 0).show();
						}
					});
				} catch (JSONException e) {
					// A missing title or content in getData() lands here and is only logged.
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void show(Activity contribute, String fid, JSONObject json) {
		try {
			if (json.getInt("errno") != 0) {
				// An error reply clears the flag so that another club can be chosen.
				publishing = false;
				MyToast.makeText(contribute, json.getString("errstr"), 0, 0).show();
			} else if (fid == null) {
				JSONArray forums = json.getJSONObject("data").getJSONArray("forum_list");
				for (int i = 0; i < forums.length(); i++) {
					names.add(forums.getJSONObject(i).getString("name"));
					fids.add(forums.getJSONObject(i).getString("fid"));
				}
				adapter.notifyDataSetChanged();
			} else {
				// A successful publish shows the server's message and closes the posting activity.
				MyToast.makeText(contribute, json.getString("errstr"), 1, 0).show();
				contribute.finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
