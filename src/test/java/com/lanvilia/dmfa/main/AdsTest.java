/*
 * Checks MainActivity's banner frame and interstitials through the AppRun helpers, which start the
 * activity, switch drawer screens and toggle connectivity. The banner tests read the first child
 * of the advivFrame layout after a navigation. When ads fill, that child is an AdView with
 * content. When they don't, it is a WebView loading the configured URL, which is then hidden and
 * finally removed once the device goes offline. The interstitial test reads a static show counter
 * before and after two results that use the same request code.
 */
package com.lanvilia.dmfa.main;

import static com.lanvilia.dmfa.AppRun.idle;
import static com.lanvilia.dmfa.AppRun.installPlayServices;
import static com.lanvilia.dmfa.AppRun.nav;
import static com.lanvilia.dmfa.AppRun.online;
import static com.lanvilia.dmfa.AppRun.prefs;
import static com.lanvilia.dmfa.AppRun.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.lanvilia.dmfa.R;
import com.lanvilia.dmfa.navigation.structs.NavigationDrawerSelectionTypes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Banner from the stand-in network with fallback Admob -> Web -> Empty; interstitials at most once per refresh rate. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	@Before
	public void setUp() {
		// Each test begins with play services installed and the device online; the fallback test
		// turns connectivity off itself partway through.
		installPlayServices();
		online(true);
	}

	@After
	public void tearDown() {
		// noFill is static and outlives a single test, so it is cleared here to keep the no-fill
		// case from reaching later tests in the same run.
		AdRequest.noFill = false;
	}

	@Test
	public void bannerShowsTheStandInNetwork() throws Exception {
		MainActivity main = start();
		nav(main, NavigationDrawerSelectionTypes.main_downloads);
		FrameLayout frame = (FrameLayout) main.findViewById(R.id.advivFrame);
		assertEquals(View.VISIBLE, frame.getVisibility());
		assertTrue(frame.getChildAt(0) instanceof AdView);
		assertTrue(((AdView) frame.getChildAt(0)).getChildCount() > 0);
	}

	@Test
	public void bannerFallsBackToWebThenEmpty() throws Exception {
		// With noFill set, ad requests do not fill, so the frame is expected to fall back to a web
		// banner whose URL comes from this pref.
		AdRequest.noFill = true;
		prefs().edit().putString("pref_ads_banner_web_url", "http://127.0.0.1:1/banner.html").commit();
		MainActivity main = start();
		FrameLayout frame = (FrameLayout) main.findViewById(R.id.advivFrame);
		nav(main, NavigationDrawerSelectionTypes.main_downloads);
		WebView web = (WebView) frame.getChildAt(0);
		assertEquals("http://127.0.0.1:1/banner.html", shadowOf(web).getLastLoadedUrl());

		// Offline, the first screen change is expected to hide the web child, and the second to
		// leave the frame with no children at all.
		online(false);
		nav(main, NavigationDrawerSelectionTypes.main_home_page);
		nav(main, NavigationDrawerSelectionTypes.main_files);
		assertEquals(View.GONE, frame.getChildAt(0).getVisibility());
		nav(main, NavigationDrawerSelectionTypes.main_home_page);
		nav(main, NavigationDrawerSelectionTypes.main_music_player);
		assertEquals(0, frame.getChildCount());
	}

	@Test
	public void interstitialShowsAtMostOncePerRefreshRate() throws Exception {
		MainActivity main = start();
		int shown = InterstitialAd.shownCount;
		// Two results arrive back to back, and the count must rise by exactly one because the
		// second falls inside the refresh interval.
		main.onActivityResult(10007, Activity.RESULT_OK, null);
		idle();
		main.onActivityResult(10007, Activity.RESULT_OK, null);
		idle();
		assertEquals(shown + 1, InterstitialAd.shownCount);
	}
}
