/*
 * Shows a guide layout that closes on tap and keeps FxService stopped while the guide is alive.
 * onCreate stops the service and onDestroy starts it again, so the two calls must stay paired.
 */
package com.garlelia.android.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.garlelia.android.R;
import com.garlelia.android.service.FxService;

public class GuideUserHomeActivity extends Activity {
	private LinearLayout ll_guide_user_home;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_user_home);
		
		ll_guide_user_home = (LinearLayout) findViewById(R.id.ll_guide_user_home);
		ll_guide_user_home.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GuideUserHomeActivity.this.finish();
			}
		});
		
		
		// stopService does nothing if the service is not running.
		Intent stopIntent = new Intent(this, FxService.class);
		stopService(stopIntent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This runs however the activity ends, by the tap handler or by the back key. The service
		// is started even if it was not running before this guide opened.
		Intent startIntent = new Intent(this, FxService.class);
		startService(startIntent);
	}
	
	
}
