package com.umeng.socialize.sso;

import android.content.Intent;

/**
 * Stand-in for Umeng social share's single sign-on callback: sign-in services are not rebuilt.
 */
public class UMSsoHandler {

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
