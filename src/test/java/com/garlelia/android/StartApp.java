package com.garlelia.android;

import android.app.Activity;
import android.content.Intent;

import com.garlelia.android.activitys.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host does: SplashActivity under Robolectric, against the forum stand-in,
 * follows the screens it opens (not the first-use guides over them) and prints the one it reaches with what that screen lists.
 * Run by hand (README); not one of the tests.
 */
public class StartApp extends AppTest {

	@Test
	public void run() throws Exception {
		Activity screen = start(SplashActivity.class);
		// The walk ends after 150 rounds in a row with no new screen; idle goes back to 0 whenever
		// one opens.
		for (int idle = 0; idle < 150; idle++) {
			waitFor(() -> true);
			Intent next = shadowOf(screen).getNextStartedActivity();
			// Guide screens are skipped, so the walk stays on the screen beneath them.
			if (next != null && next.getComponent() != null && !next.getComponent().getShortClassName().contains(".Guide")) {
				screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
						.setup().get();
				idle = 0;
			}
		}
		System.out.println("Reached " + screen.getClass().getSimpleName() + ", which lists: " + texts(screen));
	}
}
