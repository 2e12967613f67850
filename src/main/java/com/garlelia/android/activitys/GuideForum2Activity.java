/*
 * Second forum guide screen with its own layout; tapping it closes the activity.
 */
package com.garlelia.android.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.garlelia.android.R;

/**
 * 论坛引导
 */
public class GuideForum2Activity extends Activity {
	private LinearLayout ll_guide_forum2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_forum2);

		// The close listener is set directly in onCreate, with no separate init step.
		ll_guide_forum2 = (LinearLayout) findViewById(R.id.ll_guide_forum2);
		ll_guide_forum2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
