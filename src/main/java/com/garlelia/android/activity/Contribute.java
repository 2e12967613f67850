/*
 * Runs a submission screen as a fragment flow. onCreate adds an EditContentFragment to
 * R.id.content under the tag "editContent" and creates a ContributeFragment without adding it. The
 * next button gets a NextClickListener holding this activity. Back presses and activity results
 * are forwarded to the edit fragment only while it is visible. getData and setData keep a
 * JSONObject on the activity for other objects that hold it.
 */
package com.garlelia.android.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.garlelia.android.R;
import com.garlelia.android.activitys.BaseActivity;
import com.garlelia.android.activitys.fragment.ContributeFragment;
import com.garlelia.android.activitys.fragment.EditContentFragment;
import com.garlelia.android.app.AppManager;

import org.json.JSONObject;

/**
 * 
 * 投稿界面
 * 
 */
@SuppressLint({ "NewApi", "CommitTransaction" })
public class Contribute extends BaseActivity {
	FragmentManager fragmentManager;
	FragmentTransaction transaction;
	JSONObject data;
	TextView nextButton;
	private EditContentFragment editFragment;
	ContributeFragment contributeFragment;

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_contribute);
		initNextButton();

		editFragment = new EditContentFragment();
		fragmentManager = getFragmentManager();
		// A committed transaction can't be committed again, so any later fragment change needs a
		// new one from fragmentManager.
		transaction = fragmentManager.beginTransaction();
		transaction.add(R.id.content, editFragment, "editContent");
		transaction.commit();

		contributeFragment = new ContributeFragment();
	}

	private void initNextButton() {
		nextButton = (TextView) findViewById(R.id.tv_contribute_next);
		nextButton.setVisibility(View.VISIBLE);
		nextButton.setOnClickListener(new NextClickListener(this));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The tag lookup relies on the fragment added in onCreate.
			if (fragmentManager.findFragmentByTag("editContent").isVisible()) {
				((EditContentFragment) fragmentManager.findFragmentByTag("editContent")).handleKeyDown(keyCode, event);
			}
		}
		// Returns false for every key, back included, so the event is always reported as not
		// handled.
		return false;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (fragmentManager.findFragmentByTag("editContent").isVisible()) {
			((EditContentFragment) fragmentManager.findFragmentByTag("editContent")).handleActivityResult(requestCode, resultCode, data);
		}
	}

	public JSONObject getData() {
		return data;
	}

	public void setData(JSONObject data) {
		this.data = data;
	}

}
