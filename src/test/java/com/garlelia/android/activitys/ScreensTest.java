/*
 * Opens every activity in the app's manifest with one shared intent that carries the extras the
 * screens read, and records a message for each screen that throws or leaves its content view
 * empty. Failures are collected instead of thrown at once, so one run lists every broken screen.
 * The final assert compares the list with an empty one, which puts those messages in the failure
 * output.
 */
package com.garlelia.android.activitys;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import com.garlelia.android.AppTest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

public class ScreensTest extends AppTest {

	/** Every screen in the manifest opens, for a member, with the extras its callers put, and shows its layout. */
	@Test
	public void everyScreenOpens() throws Exception {
		loginAs("wang@garlelia.example", "wang123");
		HashMap<String, Object> member = new HashMap<String, Object>();
		member.put("uid", "1");
		member.put("name", "老王");
		List<String> failed = new ArrayList<String>();
		for (ActivityInfo info : context().getPackageManager().getPackageInfo(context().getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
			// Every screen gets the same extras: msgType is a four-element all-false boolean
			// array, and fromItem is the member map built above.
			Intent intent = new Intent().putExtra("msgType", new boolean[4]).putExtra("modifyMap", new HashMap<String, Object>())
					.putExtra("head", "投稿").putExtra("title", "标题").putExtra("content", "正文").putExtra("fid", "1")
					.putExtra("from", "ContactListActivity").putExtra("fromItem", member).putExtra("type", "digest").putExtra("forumName", "");
			try {
				Activity screen = start(Class.forName(info.name).asSubclass(Activity.class), intent);
				if (((ViewGroup) screen.findViewById(android.R.id.content)).getChildCount() == 0) {
					failed.add(info.name + " shows nothing");
				}
			} catch (Throwable t) {
				failed.add(info.name + ": " + t);
			}
		}
		assertEquals(new ArrayList<String>(), failed);
	}
}
