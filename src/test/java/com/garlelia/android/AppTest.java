package com.garlelia.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlelia.server.ForumServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * What the job tests share: the forum stand-in running in-process, the app pointed at it, and
 * ways to wait for the screens and read what they show.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public abstract class AppTest {
	protected ForumServer server;
	/** The screens this test started; left at its end, so their timers stop as when the user leaves them. */
	private static final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the server take any free port; the app reads the address from
		// garlelia.server.
		server = ForumServer.start(0);
		System.setProperty("garlelia.server", server.apiUrl());
		// 不是第一次启动：闪屏不再清掉登录信息
		context().getSharedPreferences("isFirstStart", Context.MODE_PRIVATE).edit().putBoolean("isFirst", false).commit();
		// 新装的应用：没有上一个测试留下的缓存文件
		clearCaches();
	}

	/** Empties the app's cache folder, as logging out does. */
	protected static void clearCaches() {
		com.garlelia.android.utils.FileUtil.emptyDir(new java.io.File(com.garlelia.android.appwidget.Constants.SDCACHEPATH));
	}

	/** The phone has its SD card in, where the app keeps its caches. */
	protected static void withSdCard() {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
	}

	/** The phone is on mobile data, not Wi-Fi (the app keeps its caches longer then). */
	protected static void onMobileData() {
		network(false, true);
	}

	/** Which of the phone's networks are connected. */
	protected static void network(boolean wifi, boolean mobile) {
		ShadowConnectivityManager network = shadowOf((android.net.ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE));
		network.setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, networkInfo(android.net.ConnectivityManager.TYPE_WIFI, wifi));
		network.setNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE, networkInfo(android.net.ConnectivityManager.TYPE_MOBILE, mobile));
	}

	private static android.net.NetworkInfo networkInfo(int type, boolean connected) {
		return ShadowNetworkInfo.newInstance(connected ? android.net.NetworkInfo.DetailedState.CONNECTED : android.net.NetworkInfo.DetailedState.DISCONNECTED,
				type, 0, connected, connected ? android.net.NetworkInfo.State.CONNECTED : android.net.NetworkInfo.State.DISCONNECTED);
	}

	@After
	public void stopServer() {
		for (ActivityController<?> screen : started) {
			screen.pause();
		}
		// The list is static, so it is cleared to keep screens from carrying into the next test.
		started.clear();
		server.stop();
	}

	/** Points the app at an address where nothing answers, as when the network fails; serverUp points it back. */
	protected static void serverDown() {
		System.setProperty("garlelia.server", "http://127.0.0.1:9/mobile4.0.1/?");
	}

	protected void serverUp() {
		System.setProperty("garlelia.server", server.apiUrl());
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper (and its clock) until the condition holds, for at most 10 seconds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Each round advances the looper clock 20 ms and sleeps 20 ms. The sleep lets background
		// threads, such as API calls, finish. The 10 seconds is looper time; real time is about as
		// much again.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting");
	}

	/** Gives work the screen started half a second to finish. */
	protected static void settle() throws Exception {
		// 25 rounds of 20 ms make half a second of looper time.
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	/** Lets the main looper's clock run on, as time passes on a phone. */
	protected static void pass(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// setup() takes the screen through to resumed and visible.
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent.setClass(context(), screen)).setup();
		started.add(controller);
		return controller.get();
	}

	protected static <T extends Activity> T start(Class<T> screen) {
		return start(screen, new Intent());
	}

	/** Waits until the screen starts another one of that class, and starts it the way Android would. */
	protected static <T extends Activity> T next(final Activity from, final Class<T> screen) throws Exception {
		return start(screen, nextIntent(from, screen));
	}

	/** Waits until the screen starts an intent with that action. */
	protected static Intent nextIntent(final Activity from, final String action) throws Exception {
		final Intent[] found = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Every started intent is drained, so earlier ones are used up too. The last match
				// wins.
				for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null;) {
					if (action.equals(i.getAction())) {
						found[0] = i;
					}
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	/** Waits until the screen starts another one of that class; the intent it started it with. */
	protected static Intent nextIntent(final Activity from, final Class<? extends Activity> screen) throws Exception {
		final Intent[] found = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null;) {
					if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
						found[0] = i;
					}
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	/** Every text the view and its children show (not what is typed in fields). */
	protected static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		// Hidden views and everything under them are skipped.
		if (view.getVisibility() == View.VISIBLE && view instanceof TextView && !(view instanceof android.widget.EditText)) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}

	protected static List<String> texts(Activity activity) {
		View root = activity.getWindow().getDecorView();
		// Measuring and laying out at 1080×4000 gives views added since the last pass their sizes,
		// so visibility checks see them.
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 4000);
		return texts(root);
	}

	protected static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	protected static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	protected static String prefs(String key) {
		return context().getSharedPreferences("kaoderv3", Context.MODE_PRIVATE).getString(key, null);
	}

	/** Waits until the app ends its process through MyApplication's System.exit, which the test stops. */
	protected static void waitForExit() throws Exception {
		exits(new Callable<Object>() {
			public Object call() throws Exception {
				waitFor(new Callable<Boolean>() {
					public Boolean call() {
						// Never true: this ends only through the exit exception, or through the
						// time-out failure.
						return false;
					}
				});
				return null;
			}
		});
	}

	/** Does what should end the app's process through MyApplication's System.exit; the test stops the exit. */
	protected static void exits(Callable<?> action) throws Exception {
		SecurityManager old = System.getSecurityManager();
		// Every other permission is allowed; only exit throws. The old manager is put back in
		// finally.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			action.call();
			// fail throws an AssertionError, which the RuntimeException catch does not take.
			fail("the app did not end");
		} catch (RuntimeException e) {
			// The exit may arrive wrapped in other exceptions, so the whole cause chain is
			// searched.
			for (Throwable t = e; t != null; t = t.getCause()) {
				if (t instanceof SecurityException) {
					return;
				}
			}
			throw e;
		} finally {
			System.setSecurityManager(old);
		}
	}

	/** Clicks the shown view with that text. */
	protected static void click(Activity screen, String text) {
		texts(screen);
		// An exact match is tried first, then one whose text contains the text.
		View view = find(screen.getWindow().getDecorView(), text, true);
		if (view == null) {
			view = find(screen.getWindow().getDecorView(), text, false);
		}
		assertNotNull("nothing shows " + text, view);
		// 点在文字上，由接收点击的那一层处理
		while (!view.hasOnClickListeners() && view.getParent() instanceof View && !(view.getParent() instanceof android.widget.AdapterView)) {
			view = (View) view.getParent();
		}
		if (view.hasOnClickListeners()) {
			view.performClick();
		} else {
			android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
			list.performItemClick(view, list.getPositionForView(view), 0);
		}
	}

	/** The shown view with that text. */
	protected static View find(Activity screen, String text) {
		texts(screen);
		return find(screen.getWindow().getDecorView(), text, true);
	}

	/** The shown view whose text is (or, not exactly, contains) the text. */
	private static View find(View view, String text, boolean exactly) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && !(view instanceof android.widget.EditText) && (exactly ? ((TextView) view).getText().toString().equals(text)
				: ((TextView) view).getText().toString().contains(text))) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text, exactly);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The text of the app's last toast (MyToast or a plain one). */
	protected static String toast() {
		if (ShadowToast.getLatestToast() == null) {
			// Empty when no toast has been shown.
			return "";
		}
		String text = ShadowToast.getTextOfLatestToast();
		// A MyToast may carry only a custom view, so the texts of its view are joined.
		return text != null && !text.isEmpty() ? text : String.join("", texts(ShadowToast.getLatestToast().getView()));
	}

	/** Registers a member on the stand-in and stores the token it issued the way LoginActivity does. */
	protected JSONObject loggedIn(String username) throws Exception {
		JSONObject reply = call("user&reg", "email", username + "@mail.example", "username", username, "password", "secret");
		context().getSharedPreferences("kaoderv3", Context.MODE_PRIVATE).edit().putString("garlelia_auth", reply.getString("garlelia_auth"))
				.putString("username", username).putString("uid", String.valueOf(server.data.userNamed(username).uid)).commit();
		return reply;
	}

	protected static String token() {
		return prefs("garlelia_auth");
	}

	/** Logs a member in on the stand-in and stores the token the way LoginActivity does. */
	protected String loginAs(String email, String password) throws Exception {
		// The password goes out as the MD5 of its bytes.
		String token = call("user&login", "email", email, "password", com.garlelia.android.utils.ParamUtil.getMD5Str(password.getBytes()))
				.getString("garlelia_auth");
		context().getSharedPreferences("kaoderv3", Context.MODE_PRIVATE).edit().putString("garlelia_auth", token).commit();
		return token;
	}

	/** Calls the stand-in as the app would, for setting up what other members do. */
	protected JSONObject call(String route, String... params) throws Exception {
		java.util.Map<String, String> p = new java.util.HashMap<String, String>();
		// Parameters come in key, value pairs; an odd count throws an
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < params.length; i += 2) {
			p.put(params[i], params[i + 1]);
		}
		return server.data.call(route, p);
	}
}
