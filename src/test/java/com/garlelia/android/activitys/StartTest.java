/*
 * Checks the start flow: the splash leading to the logged-out or the member home, the board lists
 * for recommended, latest and category views with 查看更多 paging, the update dialog, and the home ad
 * banner with its click count. The tests seed the server through call() before starting screens,
 * and use next() to follow each activity that a screen starts. Screens load asynchronously, so
 * checks wait on visible texts or dialogs.
 */
package com.garlelia.android.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.ImageView;

import com.garlelia.android.AppTest;
import com.garlelia.android.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends AppTest {

	/**
	 * Exact-element match: true only when one visible text equals text, unlike the substring
	 * matchers in the other screen tests.
	 */
	private static Callable<Boolean> shows(final android.app.Activity screen, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return texts(screen).contains(text);
			}
		};
	}

	@Test
	public void loggedOutStartListsRecommendedBoardsAndLoadsMore() throws Exception {
		// With no login, the splash moves on to UnLoginHomeActivity.
		UnLoginHomeActivity home = next(start(SplashActivity.class), UnLoginHomeActivity.class);
		waitFor(shows(home, "互联网观察"));
		assertFalse(texts(home).contains("晨跑团"));
		click(home, "查看更多");
		waitFor(shows(home, "晨跑团"));
		assertTrue(texts(home).contains("互联网观察"));
		// After one 查看更多 the list keeps the first page and adds the second, but 绿茵场 is on neither
		// page.
		assertFalse(texts(home).contains("绿茵场"));
	}

	@Test
	public void latestAndCategoryListTheirBoards() throws Exception {
		// category_type 1 selects the latest boards; 2 selects one category, given by cateid and
		// category_name.
		UnLoginHomeActivity latest = start(UnLoginHomeActivity.class, new Intent().putExtra("category_type", 1));
		waitFor(shows(latest, "AI前沿"));
		assertFalse(texts(latest).contains("绿茵场"));
		click(latest, "查看更多");
		waitFor(shows(latest, "绿茵场"));
		assertTrue(texts(latest).contains("AI前沿"));

		int tech = server.data.forumNamed("数码控").cateid;
		// The cateid of 数码控 is mapped through categoryOf to the id passed to the category view.
		UnLoginHomeActivity category = start(UnLoginHomeActivity.class,
				new Intent().putExtra("category_type", 2).putExtra("cateid", server.data.categoryOf(tech)).putExtra("category_name", "科技"));
		waitFor(shows(category, "数码控"));
		assertTrue(texts(category).contains("科学"));
		assertFalse(texts(category).contains("书虫"));
		assertFalse(texts(category).contains("AI前沿"));
		click(category, "查看更多");// 这个分类的下一页
		waitFor(shows(category, "AI前沿"));
		assertTrue(texts(category).contains("数码控"));
		// 科学 appearing exactly once shows that the next page was added without repeating rows.
		assertEquals(1, texts(category).stream().filter("科学"::equals).count());

		// 没有网络时打开分类：不出错，列表是空的
		network(false, false);
		UnLoginHomeActivity offline = start(UnLoginHomeActivity.class,
				new Intent().putExtra("category_type", 2).putExtra("cateid", server.data.categoryOf(tech)).putExtra("category_name", "科技"));
		assertFalse(texts(offline).contains("数码控"));
	}

	@Test
	public void aMissingSplashAdOpensTheHomeOnce() throws Exception {
		// The first advert's image path is broken, so the splash has no ad image to load.
		server.data.adverts.get(0).url = server.data.adverts.get(0).url.replace("/img/", "/gone/");
		SplashActivity splash = start(SplashActivity.class);
		nextIntent(splash, UnLoginHomeActivity.class);
		// After pass(3) and settle, the splash must not start the home a second time.
		pass(3);
		settle();
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void startWithTokenListsJoinedBoards() throws Exception {
		loggedIn("读者");
		call("thread&subscribe", "fid", "" + server.data.forumNamed("书虫").fid, "cookie", token());
		// With a token, the splash goes through UnLoginHomeActivity to UserHomeActivity, which
		// lists only the joined board.
		UserHomeActivity home = next(next(start(SplashActivity.class), UnLoginHomeActivity.class), UserHomeActivity.class);
		waitFor(shows(home, "书虫"));
		assertFalse(texts(home).contains("数码控"));
	}

	@Test
	public void newerVersionShowsTheUpdateDialog() throws Exception {
		server.data.setVersion("4.1.0", 1);
		SplashActivity splash = start(SplashActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.bt_update_download) instanceof Button);
		waitFor(() -> true);
		// While the update dialog is showing, the splash starts nothing; only bt_update_back lets
		// it go on to the home.
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_update_back).performClick();
		next(splash, UnLoginHomeActivity.class);
	}

	@Test
	public void adBannerShowsAndATapIsCounted() throws Exception {
		final UnLoginHomeActivity home = start(UnLoginHomeActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return home.findViewById(R.id.iv_advertisement) != null;
			}
		});
		final ImageView banner = (ImageView) home.findViewById(R.id.iv_advertisement);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return banner.getDrawable() != null;
			}
		});
		banner.performClick();
		Intent browser = shadowOf(home).getNextStartedActivity();
		// Tapping the banner opens the advert's link in a browser intent.
		assertEquals("http://www.garlelia.example/ad/home", browser.getDataString());
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// clicks(2) counts the taps recorded for advert 2; the one tap must be counted
				// exactly once.
				return server.data.clicks(2) == 1;
			}
		});
	}
}
