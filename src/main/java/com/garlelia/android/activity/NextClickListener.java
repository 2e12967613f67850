/*
 * Moves the contribute screen from writing to choosing a group. It reads the draft from the
 * fragment tagged editContent, checks it, stores it on the activity, and swaps in the contribute
 * fragment. An empty title, or a body equal to an empty paragraph, stops the step with a toast.
 */
package com.garlelia.android.activity;

import android.view.View;

import com.garlelia.android.R;
import com.garlelia.android.activitys.fragment.EditContentFragment;
import com.garlelia.android.view.MyToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下一步：拿走写好的投稿，换到选精选社发布；标题或正文为空时不走
 */
class NextClickListener implements View.OnClickListener {
	private final Contribute c;

	NextClickListener(Contribute c) {
		this.c = c;
	}

	@Override
	public void onClick(View v) {
		try {
			JSONObject content = ((EditContentFragment) c.fragmentManager.findFragmentByTag("editContent")).getContent();
			// An editor with no text still returns the markup <p></p>, so the body is compared to
			// that and not to an empty string.
			if (content.getString("title").equals("") || content.getString("content").equals("<p></p>")) {
				MyToast.makeText(c, "标题和内容不能为空", 0, 0).show();
				return;
			}
			// The draft is stored before the fragment swap, so it is in place before the next
			// step's fragment is shown.
			c.setData(content);
			c.fragmentManager.beginTransaction().replace(R.id.content, c.contributeFragment, "contribute").commit();
			c.nextButton.setVisibility(View.GONE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
