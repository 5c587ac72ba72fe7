package com.lanvilia.dmfa.main;

import static com.lanvilia.dmfa.main.ServicesTestSupport.installPlayServices;
import static com.lanvilia.dmfa.main.ServicesTestSupport.prefs;
import static com.lanvilia.dmfa.main.ServicesTestSupport.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.lanvilia.dmfa.R;
import com.lanvilia.dmfa.navigation.structs.NavigationDrawerSelectionTypes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** A1: banner from the stand-in network with fallback Admob -> Web -> Empty; interstitials at most once per refresh rate. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	@Before
	public void setUp() {
		installPlayServices();
		online(true);
	}

	@After
	public void tearDown() {
		AdRequest.noFill = false;
	}

	@Test
	public void bannerShowsTheStandInNetwork() throws Exception {
		MainActivity main = startMain(null).get();
		main.onNavigationDrawerItemSelected(NavigationDrawerSelectionTypes.main_downloads);
		shadowOf(Looper.getMainLooper()).idle();
		FrameLayout frame = (FrameLayout) main.findViewById(R.id.advivFrame);
		assertEquals(View.VISIBLE, frame.getVisibility());
		assertTrue(frame.getChildAt(0) instanceof AdView);
		assertTrue(((AdView) frame.getChildAt(0)).getChildCount() > 0);
	}

	@Test
	public void bannerFallsBackToWebThenEmpty() throws Exception {
		AdRequest.noFill = true;
		prefs().edit().putString("pref_ads_banner_web_url", "http://127.0.0.1:1/banner.html").commit();
		MainActivity main = startMain(null).get();
		FrameLayout frame = (FrameLayout) main.findViewById(R.id.advivFrame);
		show(main, NavigationDrawerSelectionTypes.main_downloads);
		show(main, NavigationDrawerSelectionTypes.main_home_page);
		show(main, NavigationDrawerSelectionTypes.main_downloads);
		WebView web = (WebView) frame.getChildAt(0);
		assertEquals("http://127.0.0.1:1/banner.html", shadowOf(web).getLastLoadedUrl());

		online(false);
		show(main, NavigationDrawerSelectionTypes.main_home_page);
		show(main, NavigationDrawerSelectionTypes.main_files);
		assertEquals(View.GONE, frame.getChildAt(0).getVisibility());
		show(main, NavigationDrawerSelectionTypes.main_home_page);
		show(main, NavigationDrawerSelectionTypes.main_music_player);
		assertEquals(0, frame.getChildCount());
	}

	private static void show(MainActivity main, int screen) {
		main.onNavigationDrawerItemSelected(screen);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void interstitialShowsAtMostOncePerRefreshRate() throws Exception {
		MainActivity main = startMain(null).get();
		int shown = InterstitialAd.shownCount;
		main.onActivityResult(10007, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		main.onActivityResult(10007, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown + 1, InterstitialAd.shownCount);
	}

	@Test
	public void adColonyInterstitial() throws Exception {
		prefs().edit().putString("pref_ads_fullscreen_selected_network", "interstatitalAdcolony").commit();
		MainActivity main = startMain(null).get();
		int shown = AdColonyVideoAd.shownCount;
		main.onActivityResult(10007, Activity.RESULT_OK, null);
		assertEquals(shown + 1, AdColonyVideoAd.shownCount);
	}

	private static void online(boolean up) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State state = up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		NetworkInfo.DetailedState detailed = up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, up, state));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_MOBILE, 0, up, state));
	}
}
