/*
 * First step of a submission: holds the title and body fields. Its public hooks let a host
 * activity read the content as JSON and pass on back-key presses and activity results.
 */
package com.garlelia.android.activitys.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.garlelia.android.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投稿的第一步：写标题和正文
 */
public class EditContentFragment extends Fragment {
	private EditText titleEdit, contentEdit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_edit_content, container, false);
		titleEdit = (EditText) view.findViewById(R.id.et_edit_content_title);
		contentEdit = (EditText) view.findViewById(R.id.et_edit_content_content);
		return view;
	}

	/** 写好的标题与正文（正文按段落成 HTML） */
	public JSONObject getContent() throws JSONException {
		// Call this only after onCreateView, or the fields are still null. Each newline in the
		// trimmed body starts a paragraph: "a\nb" becomes <p>a</p><p>b</p>, and an empty body
		// gives <p></p>.
		return new JSONObject().put("title", titleEdit.getText().toString().trim())
				.put("content", "<p>" + contentEdit.getText().toString().trim().replace("\n", "</p><p>") + "</p>");
	}

	/** 返回键：放弃这篇投稿 */
	public void handleKeyDown(int keyCode, KeyEvent event) {
		// Ignores keyCode and event and finishes the host activity with a slide-right exit for
		// whatever key is passed in.
		getActivity().finish();
		getActivity().overridePendingTransition(R.layout.push_right_in, R.layout.push_right_out);
	}

	/** 编辑器不等待别的页面的结果 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
