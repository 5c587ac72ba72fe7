/*
 * Each test starts MainActivity and opens pages through the same messages and views the app uses.
 * It then drives the browser fragment's public hooks, menu item ids, activity results, and the
 * listeners and clients set on its web views. A custom WebView shadow, registered through @Config,
 * keeps HTTP-auth credentials in a static map and records the last non-script page, which most
 * assertions read through loaded().
 */
package com.lanvilia.dmfa.browser;

import static com.lanvilia.dmfa.AppRun.fragment;
import static com.lanvilia.dmfa.AppRun.idle;
import static com.lanvilia.dmfa.AppRun.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.HttpAuthHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvilia.dmfa.R;
import com.lanvilia.dmfa.downloadmanager.structs.DownloadStartData;
import com.lanvilia.dmfa.main.MainActivity;
import com.lanvilia.dmfa.main.structs.AD;
import com.lanvilia.dmfa.main.structs.VisibleScreenTypes;
import com.lanvilia.dmfa.home.HomePageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * The browser, each part from MainActivity as the app starts it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { BrowserTest.AuthKeepingShadowWebView.class })
public class BrowserTest {

	/** The browser screen with a page opened in a free tab, as a link from another screen does. */
	private static BrowserFragment browserWith(MainActivity main, String url) {
		// "openWebPageOnAvailableTab" is the message other screens send; idling runs the work it
		// posts before the fragment is looked up.
		main.sendToActivity(url, "openWebPageOnAvailableTab");
		idle();
		return fragment(main, BrowserFragment.class);
	}

	/** The last page (not script) the web view was told to load. */
	private static String loaded(WebView wv) {
		// Shadow.extract returns the shadow from @Config, so this cast works for any WebView in
		// these tests.
		return ((AuthKeepingShadowWebView) Shadow.extract(wv)).lastPage;
	}

	/**
	 * Robolectric's web view forgets HTTP-auth credentials (its WebViewDatabase stand-in stores
	 * nothing); this one keeps them as a device's database does, and remembers the last page
	 * loaded apart from the scripts run in it.
	 */
	@Implements(WebView.class)
	public static class AuthKeepingShadowWebView extends ShadowWebView {
		/**
		 * Static, so credentials persist across every web view and test in the JVM; keys are host
		 * and realm joined by "/".
		 */
		static final HashMap<String, String[]> stored = new HashMap<String, String[]>();
		String lastPage;

		@Override
		@Implementation
		protected void loadUrl(String url) {
			// Calling super keeps the parent's last loaded URL, scripts included, which some tests
			// read directly.
			super.loadUrl(url);
			if (!url.startsWith("javascript:")) lastPage = url;
		}

		@Implementation
		protected void setHttpAuthUsernamePassword(String host, String realm, String username, String password) {
			// Saving again under the same host and realm overwrites the earlier login.
			stored.put(host + "/" + realm, new String[] { username, password });
		}

		@Implementation
		protected String[] getHttpAuthUsernamePassword(String host, String realm) {
			// Null when nothing was saved for that host and realm, as the platform database
			// returns.
			return stored.get(host + "/" + realm);
		}
	}

	// Looks up the offered download with this URL in the model's current items; null if none was
	// offered.
	private static DownloadStartData offered(MainActivity main, String url) {
		for (DownloadStartData dsd : main.appModel.appData.dsdCurrentItems)
			if (url.equals(dsd.url)) return dsd;
		return null;
	}

	/** an address typed on Home opens in a tab; a search typed on the browser goes to the selected engine. */
	@Test
	public void addressBarFromHomeOpensTheAddressAndSearches() {
		MainActivity main = start();
		// With index 2 stored, the search below is expected to use searchSites entry 1.
		main.appModel.appData.appPrefs.edit().putInt("pref_browser_selected_search_site_index", 2).commit();
		// Clicking the action bar field starts AddressBarActivity for a result instead of editing
		// inline.
		main.getSupportActionBar().getCustomView().performClick();
		Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(AddressBarActivity.class.getName(), opened.getComponent().getClassName());

		AddressBarActivity bar = Robolectric.buildActivity(AddressBarActivity.class, opened).setup().get();
		MyAutoCompleteTextView field = (MyAutoCompleteTextView) bar.findViewById(R.id.aba_ACTV_addresText);
		field.setText("example.com/page");
		field.onEditorAction(EditorInfo.IME_ACTION_GO);
		assertTrue(bar.isFinishing());
		// Robolectric does not deliver results between activities, so the bar's result code and
		// intent are handed back by hand.
		shadowOf(main).receiveResult(opened, shadowOf(bar).getResultCode(), shadowOf(bar).getResultIntent());
		idle();
		BrowserFragment browser = fragment(main, BrowserFragment.class);
		assertTrue(browser.isVisible());
		assertEquals("http://example.com/page", loaded(browser.mwv1));

		TextView browserField = (TextView) main.getSupportActionBar().getCustomView();
		browserField.setText("cheap flights");
		browserField.onEditorAction(EditorInfo.IME_ACTION_GO);
		// A space is sent as %20 after the engine's query prefix.
		assertEquals(main.appModel.appData.searchSites.get(1).url + "cheap%20flights", loaded(browser.mwv1));
	}

	/** five tabs open, switch, close from the drawer; closing the last resets to Home. */
	@Test
	public void fiveTabsOpenSwitchAndCloseFromTheDrawer() {
		MainActivity main = start();
		BrowserFragment browser = null;
		// Six opens against five tabs; all five end up opened and tab 5 holds the fifth page.
		for (int i = 1; i <= 6; i++) browser = browserWith(main, "http://site" + i + ".example/");
		AD ad = main.appModel.appData;
		assertTrue(ad.webview1Opened && ad.webview2Opened && ad.webview3Opened && ad.webview4Opened && ad.webview5Opened);
		assertEquals("http://site5.example/", loaded(browser.mwv5));

		View drawer = fragment(main, com.lanvilia.dmfa.navigation.NavigationDrawerFragment.class).getView();
		drawer.findViewById(R.id.navDrawerTabLayout2).performClick();
		idle();
		assertEquals(View.VISIBLE, browser.mwv2.getVisibility());
		// The drawer row also records which tab was last opened.
		assertEquals(VisibleScreenTypes.webView2, ad.lastOpenedWebViewTabIndex);

		// Close buttons for tabs 1 to 4; tab 5 is closed separately to check the return to Home.
		int[] closers = { R.id.navDrawerTabClose1, R.id.navDrawerTabClose2, R.id.navDrawerTabClose3, R.id.navDrawerTabClose4 };
		for (int id : closers) {
			drawer.findViewById(id).performClick();
			idle();
		}
		assertFalse(ad.webview1Opened || ad.webview2Opened || ad.webview3Opened || ad.webview4Opened);
		assertTrue(ad.webview5Opened);
		// A closed tab is reset to about:blank.
		assertEquals("about:blank", loaded(browser.mwv3));

		drawer.findViewById(R.id.navDrawerTabClose5).performClick();
		idle();
		assertFalse(ad.webview5Opened);
		// Closing the last open tab leaves the browser and shows Home.
		assertTrue(fragment(main, HomePageFragment.class).isVisible());
	}

	/** back, forward, reload, stop; the visited page lands in history (not in incognito) and is deleted. */
	@Test
	public void navigationAndHistory() {
		MainActivity main = start();
		BrowserFragment browser = browserWith(main, "http://start.example/");
		ShadowWebView tab = shadowOf(browser.mwv1);
		browser.browserGoClick("http://news.example/a");
		// Replays the client callbacks the platform would send, so the page is recorded as
		// visited.
		pageLoaded(browser.mwv1);
		AD ad = main.appModel.appData;
		assertEquals("http://news.example/a", ad.visitedSites.get(0).url);
		// The stored list starts with the new URL, so the newest visit is serialized first.
		assertTrue(ad.appPrefs.getString("pref_browser_visited_site_list", "").startsWith("http://news.example/a"));

		// Two history entries give the web view something to go back and forward through.
		tab.pushEntryToHistory("http://news.example/b");
		tab.pushEntryToHistory("http://news.example/c");
		// Menu ids: 218 goes back, 217 forward, 214 reloads; 215 is sent with no check.
		browser.onOptionsItemSelected(new RoboMenuItem(218));
		assertEquals(1, tab.getGoBackInvocations());
		browser.onOptionsItemSelected(new RoboMenuItem(217));
		assertEquals(1, tab.getGoForwardInvocations());
		browser.onOptionsItemSelected(new RoboMenuItem(214));
		assertEquals(1, tab.getReloadInvocations());
		browser.onOptionsItemSelected(new RoboMenuItem(215));

		// the history panel: grouped by date, a row's delete removes the visit
		browser.onOptionsItemSelected(new RoboMenuItem(220));
		ExpandableListView list = (ExpandableListView) browser.getView().findViewById(R.id.browser_history_list_view);
		BrowserHistoryExpandableListAdapter adapter = (BrowserHistoryExpandableListAdapter) list.getExpandableListAdapter();
		int today = 0;
		while (!((String) adapter.getGroup(today)).endsWith(" - " + main.getString(R.string.bhw_today_txt))) today++;
		View row = adapter.getChildView(today, 0, false, null, list);
		assertEquals("http://news.example/a", ((TextView) row.findViewById(R.id.bwh_row_tv_URL)).getText().toString());
		row.findViewById(R.id.bwh_row_iv_delete).performClick();
		// Deleting the row removes the visit from the stored list as well.
		assertFalse(ad.appPrefs.getString("pref_browser_visited_site_list", "").contains("news.example/a"));

		ad.appPrefs.edit().putBoolean("pref_browser_is_incognitio_mode_enabled", true).commit();
		browser.browserGoClick("http://secret.example/");
		pageLoaded(browser.mwv1);
		// With incognito on, the visit reaches neither the stored list nor the in-memory list.
		assertFalse(ad.appPrefs.getString("pref_browser_visited_site_list", "").contains("secret.example"));
		assertFalse(ad.visitedSites.get(0).url.contains("secret.example"));
	}

	/** What a web view tells its client when the page it was told to load has come. */
	private static void pageLoaded(WebView wv) {
		WebViewClient client = shadowOf(wv).getWebViewClient();
		// The order started, history updated, finished matches a real load; each uses the page the
		// shadow last saw.
		client.onPageStarted(wv, loaded(wv), null);
		client.doUpdateVisitedHistory(wv, loaded(wv), false);
		client.onPageFinished(wv, loaded(wv));
	}

	/** a bookmark is added, listed, opened and removed. */
	@Test
	public void bookmarksAddOpenRemove() {
		MainActivity main = start();
		BrowserFragment browser = browserWith(main, "http://shop.example/");
		AD ad = main.appModel.appData;
		// Item 216 bookmarks the current page, which goes into memory and preferences.
		browser.onOptionsItemSelected(new RoboMenuItem(216));
		assertEquals("http://shop.example/", ad.bookmarkSites.get(0).url);
		assertTrue(ad.appPrefs.getString("pref_browser_bookmark_site_list", "").contains("http://shop.example/"));

		browser.mwv1.loadUrl("http://other.example/");
		// Item 207 shows the bookmark panel; its ScrollView holds one LinearLayout of rows.
		browser.onOptionsItemSelected(new RoboMenuItem(207));
		LinearLayout rows = (LinearLayout) ((android.widget.ScrollView) browser.getView().findViewById(R.id.browser_bookmark_view)).getChildAt(0);
		// Two children: the add button strip at index 0 and the one bookmark row.
		assertEquals(2, rows.getChildCount());
		View bookmark = rows.getChildAt(1);
		// Child 1 of a bookmark row is its URL text; a click loads that URL in the tab.
		TextView url = (TextView) ((LinearLayout) bookmark).getChildAt(1);
		assertEquals("http://shop.example/", url.getText().toString());
		url.performClick();
		assertEquals("http://shop.example/", loaded(browser.mwv1));

		((android.view.ViewGroup) ((LinearLayout) bookmark).getChildAt(2)).getChildAt(0).performClick();
		assertTrue(ad.bookmarkSites.isEmpty());
		assertEquals(1, rows.getChildCount());
		// the strip's add button, with no bookmark left, adds the page shown
		rows.getChildAt(0).performClick();
		assertEquals("http://shop.example/", ad.bookmarkSites.get(0).url);
	}

	/** a long press on a link offers its actions; "download" offers it in the right drawer. */
	@Test
	public void longPressOnALinkOffersItsActions() {
		MainActivity main = start();
		BrowserFragment browser = browserWith(main, "http://files.example/");
		// An anchor hit result makes the long press treat the press point as a link to this URL.
		shadowOf(browser.mwv1).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://files.example/tool.zip"));
		shadowOf(browser.mwv1).getOnLongClickListener().onLongClick(browser.mwv1);
		assertEquals("http://files.example/tool.zip", browser.longClickHtrResult);

		RoboMenu menu = new RoboMenu();
		// A link's action mode holds five items.
		browser.onMyFragmentCreateActionMode(null, menu);
		assertEquals(5, menu.size());
		// Item 202 offers the link as a download; the referer is the page the link was on.
		browser.onMyFragmentActionItemClicked(null, new RoboMenuItem(202));
		idle();
		DownloadStartData dsd = offered(main, "http://files.example/tool.zip");
		assertNotNull(dsd);
		assertEquals("http://files.example/", dsd.referer);

		// Item 201 opens the link in the next free tab, here tab 2; item 204 bookmarks it.
		browser.onMyFragmentActionItemClicked(null, new RoboMenuItem(201));
		assertEquals("http://files.example/tool.zip", loaded(browser.mwv2));
		browser.onMyFragmentActionItemClicked(null, new RoboMenuItem(204));
		assertEquals("http://files.example/tool.zip", main.appModel.appData.bookmarkSites.get(0).url);
	}

	/** HTTP auth: a caught download is offered with the server's name and the tab's login. */
	@Test
	public void caughtDownloadCarriesServerNameAndTheTabsAuth() {
		MainActivity main = start();
		BrowserFragment browser = browserWith(main, "http://one.example/");
		// A second page puts this tab in mwv2, checking that auth and referer follow the right
		// tab.
		browser = browserWith(main, "http://private.example/files/");
		WebViewClient client = shadowOf(browser.mwv2).getWebViewClient();
		// proceed does nothing; only the credentials the dialog saves matter here.
		HttpAuthHandler handler = new HttpAuthHandler() {
			@Override
			public void proceed(String username, String password) {
			}
		};
		client.onReceivedHttpAuthRequest(browser.mwv2, handler, "private.example", "members");
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.muser)).setText("ann");
		((EditText) dialog.findViewById(R.id.mLogin)).setText("s3cret");
		// The positive button saves the user and password for this host and realm, which the
		// shadow keeps.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		// The platform's download listener call for a link the page served as an attachment.
		shadowOf(browser.mwv2).getDownloadListener().onDownloadStart("http://private.example/get?id=7", "UA",
				"attachment; filename=\"report-2024.pdf\"", "application/pdf", 4096);
		idle();
		DownloadStartData dsd = offered(main, "http://private.example/get?id=7");
		// The server name wins over the URL, and the hyphen is dropped: "report-2024.pdf" becomes
		// "report2024.pdf".
		assertEquals("report2024.pdf", dsd.fileName);
		// Auth is the tab's saved login joined as "user:password".
		assertEquals("ann:s3cret", dsd.auth);
		assertEquals("http://private.example/files/", dsd.referer);
		assertEquals(4096, dsd.fileSize);

		// the download dialog's "Browse" opens its address in the browser
		Intent browse = new Intent().putExtra("type", "browse").putExtra("url", "http://mirror.example/");
		// Request code 10004 with type "browse" loads the given address in the current tab.
		browser.onActivityResult(10004, Activity.RESULT_OK, browse);
		assertEquals("http://mirror.example/", loaded(browser.mwv2));
	}

	/** a touch injects the catcher script into that tab; the page bridge offers media or browses. */
	@Test
	public void videoCatcherScriptAndBridge() throws Exception {
		MainActivity main = start();
		browserWith(main, "http://one.example/");
		BrowserFragment browser = browserWith(main, "http://videos.example/");
		long t = SystemClock.uptimeMillis();
		// A touch on tab 2 injects the catcher script into that tab only.
		browser.mwv2.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		String script = shadowOf(browser.mwv2).getLastLoadedUrl();
		assertTrue(script.startsWith("javascript: "));
		assertTrue(script.contains("DmfaJavascriptCatcher.interceptPlay"));
		assertFalse(shadowOf(browser.mwv1).getLastLoadedUrl().contains("interceptPlay"));

		Object bridge = shadowOf(browser.mwv2).getJavascriptInterface("DmfaJavascriptCatcher");
		for (String name : new String[] { "interceptPlay", "interceptBrowse", "interceptLog" }) {
			Method m = bridge.getClass().getMethod(name, String.class);
			m.setAccessible(true);
			// Each bridge method must carry @JavascriptInterface, or page scripts could not call
			// it.
			assertNotNull(m.getAnnotation(android.webkit.JavascriptInterface.class));
		}
		invoke(bridge, "interceptLog", "checked");
		// A played media URL is offered as a download named from the URL's last segment, with the
		// tab's page as referer.
		invoke(bridge, "interceptPlay", "http://cdn.example/v/clip.mp4");
		idle();
		DownloadStartData dsd = offered(main, "http://cdn.example/v/clip.mp4");
		assertEquals("clip.mp4", dsd.fileName);
		assertEquals("http://videos.example/", dsd.referer);

		// Called before a real URL; the last assertion only checks that the following URL ends up
		// loaded in the same tab.
		invoke(bridge, "interceptBrowse", "nothing");
		invoke(bridge, "interceptBrowse", "http://player.example/embed/9");
		idle();
		assertEquals("http://player.example/embed/9", loaded(browser.mwv2));
	}

	private static void invoke(Object bridge, String name, String arg) throws Exception {
		Method m = bridge.getClass().getMethod(name, String.class);
		// setAccessible allows the call even when the bridge class is not public.
		m.setAccessible(true);
		m.invoke(bridge, arg);
	}

	/** popups open in a free tab, the file chooser hands back the picked file, speech fills the address. */
	@Test
	public void popupsFileChooserLoginAndSpeech() {
		MainActivity main = start();
		BrowserFragment browser = browserWith(main, "http://forms.example/");
		WebChromeClient chrome = shadowOf(browser.mwv1).getWebChromeClient();
		assertTrue(chrome instanceof BrowserWebChromeClient);

		WebView.WebViewTransport transport = browser.mwv1.new WebViewTransport();
		// The transport rides in a message on the main looper, the form in which the platform
		// hands a new window to the page.
		Message msg = Message.obtain(new Handler(Looper.getMainLooper()), 1, transport);
		// Returning true takes the popup on; the new web view is placed in the transport.
		assertTrue(chrome.onCreateWindow(browser.mwv1, false, true, msg));
		WebView popup = transport.getWebView();
		// When the popup starts loading, its address is opened in the next free tab, here tab 2.
		shadowOf(popup).getWebViewClient().onPageStarted(popup, "http://popup.example/", null);
		assertEquals("http://popup.example/", loaded(browser.mwv2));

		final Uri[][] picked = new Uri[1][];
		chrome.onShowFileChooser(browser.mwv1, new ValueCallback<Uri[]>() {
			@Override
			public void onReceiveValue(Uri[] value) {
				picked[0] = value;
			}
		}, new WebChromeClient.FileChooserParams() {
			public int getMode() { return MODE_OPEN; }
			public String[] getAcceptTypes() { return new String[] { "*/*" }; }
			public boolean isCaptureEnabled() { return false; }
			public CharSequence getTitle() { return null; }
			public String getFilenameHint() { return null; }
			public Intent createIntent() { return null; }
		});
		// The chooser is started for a result and waits for request code 10001.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
		browser.onActivityResult(10001, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/a.txt")));
		// The picked Uri is passed to the page's callback as a one-element array.
		assertEquals("file:///sdcard/a.txt", picked[0][0].toString());

		shadowOf(browser.mwv1).getWebViewClient().onReceivedLoginRequest(browser.mwv1, "realm", null, "args");
		// A login request shows the login menu.
		assertEquals(View.VISIBLE, browser.getView().findViewById(R.id.browser_login_menu).getVisibility());

		main.invalidateOptionsMenu();
		browser.onCreateOptionsMenu(new RoboMenu(), null);
		// Item 213 starts speech recognition; its result returns under request code 10005.
		browser.onOptionsItemSelected(new RoboMenuItem(213));
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
		java.util.ArrayList<String> said = new java.util.ArrayList<String>();
		said.add("weather today");
		browser.onActivityResult(10005, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, said));
		TextView field = (TextView) main.getSupportActionBar().getCustomView();
		// The first recognized phrase fills the address field.
		assertEquals("weather today", field.getText().toString());
		// the browser's own address field opens what is typed
		field.onEditorAction(EditorInfo.IME_ACTION_GO);
		// Tab 2 was last opened by the popup, so the search for the spoken words loads there.
		assertTrue(loaded(browser.mwv2).endsWith("weather%20today"));
	}

	/** JavaScript and user-agent settings reach the web views when the options screen returns. */
	@Test
	public void browserSettingsReachTheWebViews() {
		MainActivity main = start();
		BrowserFragment browser = browserWith(main, "http://one.example/");
		main.appModel.appData.appPrefs.edit().putBoolean("pref_browser_is_javascript_enabled", false)
				.putString("pref_browser_user_agent", "TestAgent/1.0").commit();
		// The drawer's Options row starts the options screen for a result, as the user would.
		fragment(main, com.lanvilia.dmfa.navigation.NavigationDrawerFragment.class).getView().findViewById(R.id.layoutNavItem_Options).performClick();
		Intent options = shadowOf(main).getNextStartedActivityForResult().intent;
		// On return the browser applies its settings again from preferences.
		shadowOf(main).receiveResult(options, Activity.RESULT_OK, new Intent());
		idle();
		// Tabs 3 and 5 were never opened, yet they get the settings too; saving passwords is off
		// on each.
		for (WebView wv : new WebView[] { browser.mwv1, browser.mwv3, browser.mwv5 }) {
			assertFalse(wv.getSettings().getJavaScriptEnabled());
			assertEquals("TestAgent/1.0", wv.getSettings().getUserAgentString());
			assertFalse(wv.getSettings().getSavePassword());
		}
	}
}
