/*
 * Displays the activity_guide_un_login layout and closes the activity once its LinearLayout is
 * tapped.
 */
package com.garlelia.android.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.garlelia.android.R;

public class GuideUnLoginActivity extends Activity {
	/**
	 * This field has package-private access, unlike the private view fields in the other
	 * activities.
	 */
	LinearLayout ll_guide_un_login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_un_login);
		
		ll_guide_un_login = (LinearLayout) findViewById(R.id.ll_guide_un_login);
		ll_guide_un_login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Finishing returns the user to the activity beneath this one in the back stack.
				GuideUnLoginActivity.this.finish();
			}
		});
	}

}
