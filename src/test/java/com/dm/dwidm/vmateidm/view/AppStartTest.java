/*
 * Drives the real start path under Robolectric, from the Splash activity in this package into
 * MainActivity. It then checks the open counter, the toolbar title, the visible Home fragment and
 * that each drawer opens. The first test also fails if anything was printed to System.err
 * containing "Exception" or "Error", or if a non-Robolectric error was logged. The second checks
 * that the ad shown counters each rise by one.
 */
package com.dm.dwidm.vmateidm.view;

import static com.lanvilia.dmfa.AppRun.fragment;
import static com.lanvilia.dmfa.AppRun.idle;
import static com.lanvilia.dmfa.AppRun.prefs;
import static com.lanvilia.dmfa.AppRun.start;
import static com.lanvilia.dmfa.AppRun.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.Button;

import com.appnext.ads.fullscreen.RewardedVideo;
import com.lanvilia.dmfa.R;
import com.lanvilia.dmfa.home.HomePageFragment;
import com.lanvilia.dmfa.main.MainActivity;
import com.lanvilia.dmfa.navigation.NavigationDrawerFragment;
import com.startapp.android.publish.adsCommon.StartAppAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * The app's start: Splash -> "DOWNLOADER" -> MainActivity, whose model load ends in init(); Home
 * shows with the toolbar and both drawers. "WATCH LATEST ADS" goes through the ad stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void splashOpensMainActivityWithHomeToolbarAndDrawers() throws Exception {
		PrintStream err = System.err;
		ByteArrayOutputStream errOut = new ByteArrayOutputStream();
		// Capturing System.err catches stack traces printed by catch blocks that never reach the
		// log.
		System.setErr(new PrintStream(errOut, true));
		try {
			Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
			findButton(splash.getWindow().getDecorView(), "DOWNLOADER").performClick();
			Intent started = shadowOf(splash).getNextStartedActivity();
			assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());

			// init() counts the opens once the model's load event has reached the activity
			MainActivity main = start(false, started).get();
			// Preferences start empty for each Robolectric test, so this first open gives exactly
			// 1.
			assertEquals(1, prefs().getInt("pref_app_open_count", 0));

			assertNotNull(main.findViewById(R.id.toolbar));
			assertEquals(main.getString(R.string.app_name), main.getSupportActionBar().getTitle());

			HomePageFragment home = fragment(main, HomePageFragment.class);
			assertNotNull(home);
			assertTrue(home.isVisible());

			DrawerLayout drawers = (DrawerLayout) main.findViewById(R.id.activity_newmain_drawer_layout);
			assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer) instanceof NavigationDrawerFragment);
			// Passing false skips the animation, so the drawer state changes at once.
			drawers.openDrawer(GravityCompat.START, false);
			assertTrue(drawers.isDrawerOpen(main.findViewById(R.id.navigation_drawer)));
			drawers.closeDrawer(GravityCompat.START, false);
			drawers.openDrawer(GravityCompat.END, false);
			assertTrue(drawers.isDrawerOpen(main.findViewById(R.id.downloads_drawer)));
		} finally {
			// The stream is restored before checking, so a failed assertion below still prints
			// normally.
			System.setErr(err);
		}
		String logged = errOut.toString();
		assertFalse(logged, logged.contains("Exception") || logged.contains("Error"));
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			assertFalse(item.tag + ": " + item.msg + " " + item.throwable, item.type >= android.util.Log.ERROR && item.tag != null && !item.tag.startsWith("Robolectric"));
	}

	@Test
	public void watchLatestAdsRunsThroughTheStandIns() {
		// The counters are static and may carry over from earlier tests, so the assertions compare
		// against these starting values.
		int videos = RewardedVideo.shownCount;
		int interstitials = StartAppAd.shownCount;
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		// Running the main looper lets the posted load callbacks fire, which show the rewarded
		// video without a tap.
		idle();
		// the rewarded video shows by itself once loaded; then a tap falls back to StartApp
		assertEquals(videos + 1, RewardedVideo.shownCount);
		findButton(splash.getWindow().getDecorView(), "WATCH LATEST ADS").performClick();
		assertEquals(interstitials + 1, StartAppAd.shownCount);
	}

	/**
	 * Returns null when no button has that text, so a missing button fails as a
	 * NullPointerException at performClick.
	 */
	private static Button findButton(View v, String text) {
		for (Button b : views(v, Button.class))
			if (text.equals(b.getText().toString())) return b;
		return null;
	}
}
