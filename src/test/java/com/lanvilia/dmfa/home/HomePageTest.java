/*
 * Robolectric tests of the home page fragment: default and removed speed-dial tiles, the bookmark
 * strip, the dismissible info card, tile colours from the domain list, icons fetched from a local
 * HTTP server, the domain rules, the rate card and the native-ad slot. Tiles are looked up by URL
 * through views() over the home list, so tests are not tied to row positions. Changes are checked
 * in the preferences as well, and one test restarts the activity to show a removal persists.
 */
package com.lanvilia.dmfa.home;

import static com.lanvilia.dmfa.AppRun.fragment;
import static com.lanvilia.dmfa.AppRun.idle;
import static com.lanvilia.dmfa.AppRun.installPlayServices;
import static com.lanvilia.dmfa.AppRun.loadedUrls;
import static com.lanvilia.dmfa.AppRun.nav;
import static com.lanvilia.dmfa.AppRun.prefs;
import static com.lanvilia.dmfa.AppRun.shown;
import static com.lanvilia.dmfa.AppRun.start;
import static com.lanvilia.dmfa.AppRun.views;
import static com.lanvilia.dmfa.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingStandIn;
import com.google.android.gms.ads.AdView;
import com.lanvilia.dmfa.R;
import com.lanvilia.dmfa.browser.BrowserFragment;
import com.lanvilia.dmfa.home.structs.DomainDetails;
import com.lanvilia.dmfa.main.ApplicationModel;
import com.lanvilia.dmfa.main.MainActivity;
import com.lanvilia.dmfa.main.structs.AD;
import com.lanvilia.dmfa.main.structs.ADDefStatic;
import com.lanvilia.dmfa.navigation.structs.NavigationDrawerSelectionTypes;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;

/**
 * The home page (info card, speed dial, bookmark strip), tile colours and fetched icons, the
 * rate card and the native-ad slot.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

	/**
	 * purchasedSkus is static, so it is cleared after each test to stop a purchase carrying into
	 * the next one.
	 */
	@After
	public void unpay() {
		InAppBillingStandIn.purchasedSkus.clear();
	}

	private static HomePageFragment home(MainActivity activity) {
		return fragment(activity, HomePageFragment.class);
	}

	private static List<SpeedDialLayout> tiles(MainActivity activity) {
		return views(home(activity).getView().findViewById(R.id.layout_homepage_list), SpeedDialLayout.class);
	}

	/**
	 * Returns null when no tile has that URL, which lets tests check that a tile was removed.
	 */
	private static SpeedDialLayout tile(MainActivity activity, String url) {
		for (SpeedDialLayout t : tiles(activity))
			if (t.url.equals(url)) return t;
		return null;
	}

	@Test
	public void infoCardSpeedDialAndBookmarkStrip() {
		// A bookmark is stored as the URL, the ADDefStatic.BSVS separator, then the title. The
		// strip shows "example", the label HomePageFragment.getDomain derives from the host.
		prefs().edit().putString("pref_browser_bookmark_site_list", "https://www.example.com/" + ADDefStatic.BSVS + "Example").commit();
		ActivityController<MainActivity> run = start(true, null);
		MainActivity activity = run.get();
		View root = home(activity).getView();

		// the default visited sites make six tiles
		assertEquals(6, tiles(activity).size());
		assertEquals("Dailymotion", ((TextView) tiles(activity).get(0).findViewById(R.id.activityMainSpeedDialTitle)).getText().toString());

		// the bookmark strip
		List<SpeedDialBookmarkLayout> marks = views(root.findViewById(R.id.layout_homepage_bookmarks), SpeedDialBookmarkLayout.class);
		assertEquals(1, marks.size());
		assertEquals("example", marks.get(0).bookmarkLink.getText().toString());

		// the info card goes away for good
		View card = root.findViewById(R.id.info_card_lyt);
		assertEquals(View.VISIBLE, card.getVisibility());
		root.findViewById(R.id.btn_dismiss).performClick();
		// Idling for one second lets the delayed hide of the card run before its visibility is
		// checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, card.getVisibility());
		assertTrue(prefs().getBoolean("pref_browser_is_browser_info_dismissed", false));

		// a tap opens the site in the browser
		tile(activity, "http://www.dailymotion.com/").rootView.performClick();
		idle();
		assertTrue(shown(activity, BrowserFragment.class));
		assertTrue(loadedUrls(fragment(activity, BrowserFragment.class)).contains("http://www.dailymotion.com/"));

		// X once marks the tile, twice removes it; it stays removed in the prefs
		nav(activity, NavigationDrawerSelectionTypes.main_home_page);
		View x = tile(activity, "http://www.google.com/").removeImageView;
		x.performClick();
		assertNotNull(tile(activity, "http://www.google.com/"));
		x.performClick();
		assertEquals(null, tile(activity, "http://www.google.com/"));
		assertEquals(5, tiles(activity).size());
		activity.finish();
		run.destroy();
		assertTrue(prefs().getString("pref_browser_removed_speeddial_site_list", "").contains("http://www.google.com/"));
		MainActivity again = start();
		assertEquals(null, tile(again, "http://www.google.com/"));
	}

	@Test
	public void tileColourFromDomainListAndIconFetchedFromServer() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		final byte[] icon = png.toByteArray();
		final String[] asked = new String[1];
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The handler records the requested path and always answers with the same 8x8 PNG.
		server.createContext("/favicons/", exchange -> {
			asked[0] = exchange.getRequestURI().getPath();
			exchange.sendResponseHeaders(200, icon.length);
			OutputStream out = exchange.getResponseBody();
			out.write(icon);
			out.close();
		});
		server.start();
		try {
			// This preference points the icon base URL at the local server.
			prefs().edit().putString("pref_app_favorites_image_folder_path", "http://127.0.0.1:" + server.getAddress().getPort() + "/favicons/").commit();
			MainActivity activity = start();

			// m.facebook.com is in the domain list: its colour, its letter, no icon yet
			SpeedDialLayout facebook = tile(activity, "https://m.facebook.com/");
			assertEquals(Color.argb(255, 60, 90, 153), ((ColorDrawable) facebook.thumbView.getBackground()).getColor());
			assertEquals("f", facebook.thumbView.getText().toString());
			assertEquals(View.GONE, facebook.faviconView.getVisibility());

			// a tap opens the site; once its page has come, the browser fetches the icon and Home shows it
			facebook.rootView.performClick();
			idle();
			// onPageFinished is called by hand on the WebView that loaded the tile's URL, because
			// that is what starts the icon fetch.
			for (WebView wv : views(fragment(activity, BrowserFragment.class).getView(), WebView.class))
				if ("https://m.facebook.com/".equals(shadowOf(wv).getLastLoadedUrl()))
					shadowOf(wv).getWebViewClient().onPageFinished(wv, "https://m.facebook.com/");
			nav(activity, NavigationDrawerSelectionTypes.main_home_page);
			waitFor(() -> tile(activity, "https://m.facebook.com/").faviconView.getVisibility() == View.VISIBLE);
			// The dots in the host become underscores in the requested file name. The saved copy
			// is named "favorites", then the hashCode of that name, then "favorites.png".
			assertEquals("/favicons/m_facebook_com.png", asked[0]);
			assertTrue(new File(activity.appModel.appData.folderPathImageThumbs, "favorites" + "m_facebook_com".hashCode() + "favorites.png").exists());
			assertNotNull(tile(activity, "https://m.facebook.com/").faviconView.getDrawable());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void domainRules() {
		// getDomain returns the label before the last dot of the host, for example "facebook" from
		// m.facebook.com. A host with no dot, or no host at all, gives "www". getDomainHash
		// depends only on the host, so scheme, path and query do not change it.
		assertEquals("m.facebook.com", ApplicationModel.getDomain("https://m.facebook.com/home.php"));
		assertEquals("facebook", HomePageFragment.getDomain("https://m.facebook.com/home.php"));
		assertEquals("google", HomePageFragment.getDomain("http://www.google.com/"));
		assertEquals("www", HomePageFragment.getDomain("http://localhost/"));
		assertEquals("www", HomePageFragment.getDomain("about:blank"));
		assertEquals(ApplicationModel.getDomainHash("http://a.b.com/x", "favicon"), ApplicationModel.getDomainHash("https://a.b.com/y?z", "favicon"));
		// unknown domains get one of the six pinned speed-dial colours, always the same one
		HomePageFragment home = new HomePageFragment();
		int[] pinned = {R.color.speed_dial_color_1, R.color.speed_dial_color_2, R.color.speed_dial_color_3, R.color.speed_dial_color_4, R.color.speed_dial_color_5, R.color.speed_dial_color_6};
		assertEquals(2131558517, pinned[0]);
		assertEquals(2131558543, pinned[5]);
		boolean[] seen = new boolean[6];
		// Across 60 made-up hosts, each call gives one of the six pinned colours, the same one on
		// a repeat call, and by the end every one of the six has been used.
		for (int i = 0; i < 60; i++) {
			int id = home.getBackgroundResourceIdFromUrl("site" + i + ".example");
			for (int k = 0; k < 6; k++) if (pinned[k] == id) seen[k] = true;
			assertEquals(id, home.getBackgroundResourceIdFromUrl("site" + i + ".example"));
		}
		for (boolean s : seen) assertTrue(s);
		assertEquals(2130837632, R.drawable.speed_dial_text_blue);
	}

	@Test
	public void bookmarkTilesKeepTheirOwnDomainColours() {
		MainActivity activity = start();
		AD appData = activity.appModel.appData;
		int[] colours = {Color.argb(255, 200, 0, 0), Color.argb(255, 0, 0, 200)};
		SpeedDialBookmarkLayout[] marks = new SpeedDialBookmarkLayout[2];
		for (int i = 0; i < 2; i++) {
			DomainDetails dd = new DomainDetails();
			dd.domain = "site" + i + "_example";
			dd.bgColorAlpha = Color.alpha(colours[i]);
			dd.bgColorRed = Color.red(colours[i]);
			dd.bgColorGreen = Color.green(colours[i]);
			dd.bgColorBlue = Color.blue(colours[i]);
			appData.domainDetails.put(dd.domain, dd);
			marks[i] = new SpeedDialBookmarkLayout(activity);
			marks[i].appData = appData;
			marks[i].SetParameters("https://site" + i + ".example/");
		}
		// Each bookmark's background keeps its own colour, so setting the second mark does not
		// recolour the first.
		for (int i = 0; i < 2; i++)
			assertEquals(colours[i], ((GradientDrawable) marks[i].bookmarkText.getBackground()).getColor().getDefaultColor());
	}

	@Test
	public void rateCardAfterAFinishedDownload() {
		MainActivity activity = start();
		View card = home(activity).getView().findViewById(R.id.rate_us_logo_lyt);
		assertEquals(View.GONE, card.getVisibility());

		// a download finished: the next visit of Home offers the card, once
		prefs().edit().putInt("pref_download_downloaded_item_count", 1).commit();
		nav(activity, NavigationDrawerSelectionTypes.main_downloads);
		nav(activity, NavigationDrawerSelectionTypes.main_home_page);
		assertEquals(View.VISIBLE, card.getVisibility());
		assertTrue(prefs().getBoolean("pref_app_is_rate_us_page_visited", false));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		View yes = card.findViewById(R.id.btn_yes);
		assertEquals(View.VISIBLE, yes.getVisibility());
		yes.performClick();
		card.findViewById(R.id.btn_rate_yes).performClick();
		// The rate button starts an activity for result on the market URL from the prefs, or the
		// default given here.
		assertEquals(prefs().getString("pref_app_market_url", "market://details?id=com.example.app"),
				shadowOf(activity).getNextStartedActivityForResult().intent.getDataString());
	}

	@Test
	public void nativeAdSlotShowsAndGoesAfterPurchase() {
		// The native-ad slot needs Play Services installed and nativeAdmob chosen as the network.
		// A single AdView sits in the home list, and its parent is visible.
		installPlayServices();
		prefs().edit().putString("pref_ads_native_selected_network", "nativeAdmob").commit();
		MainActivity activity = start();
		View list = home(activity).getView().findViewById(R.id.layout_homepage_list);
		List<AdView> ads = views(list, AdView.class);
		assertEquals(1, ads.size());
		assertEquals(View.VISIBLE, ((View) ads.get(0).getParent()).getVisibility());

		// remove-ads (menu 909) asks the purchase helper; unpaid, the slot stays
		activity.onOptionsItemSelected(new RoboMenuItem(909));
		idle();
		// The purchase flow records the SKU it was asked for. Adding that SKU to purchasedSkus and
		// choosing the item again removes the AdView.
		assertEquals("com.dm.dwidm.vmateidm.view.iap.removeads.001", InAppBillingStandIn.lastPurchaseFlowSku);
		assertEquals(1, views(list, AdView.class).size());

		// paid: the slot is removed
		InAppBillingStandIn.purchasedSkus.add(InAppBillingStandIn.lastPurchaseFlowSku);
		activity.onOptionsItemSelected(new RoboMenuItem(909));
		idle();
		assertEquals(0, views(list, AdView.class).size());
	}
}
