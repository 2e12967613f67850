/*
 * Displays the activity_guide_post_detail layout and closes the activity once its KeyboardLayout
 * is tapped.
 */
package com.garlelia.android.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.garlelia.android.R;
import com.garlelia.android.view.KeyboardLayout;

public class GuidePostDetailActivity extends Activity {
	private KeyboardLayout kl_guide_post_detail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_post_detail);
		
		kl_guide_post_detail = (KeyboardLayout) findViewById(R.id.kl_guide_post_detail);
		// A tap on this KeyboardLayout ends the activity, and Android then shows whatever activity
		// lies beneath it in the back stack.
		kl_guide_post_detail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GuidePostDetailActivity.this.finish();
			}
		});
	}

}
