/*
 * Covers MainActivity's first-run privacy dialog, incoming VIEW and SEND intents, and the offline
 * toast. firstStart stores the policy page URL, starts the activity and checks that the dialog's
 * WebView loaded that page, so both privacy tests act on a dialog that is already showing. The
 * intent test keeps one ActivityController and feeds it new intents. After each intent it checks
 * either the browser fragment's loaded URLs or the last download item.
 */
package com.lanvilia.dmfa.main;

import static com.lanvilia.dmfa.AppRun.fragment;
import static com.lanvilia.dmfa.AppRun.idle;
import static com.lanvilia.dmfa.AppRun.loadedUrls;
import static com.lanvilia.dmfa.AppRun.online;
import static com.lanvilia.dmfa.AppRun.prefs;
import static com.lanvilia.dmfa.AppRun.shown;
import static com.lanvilia.dmfa.AppRun.start;
import static com.lanvilia.dmfa.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.lanvilia.dmfa.R;
import com.lanvilia.dmfa.browser.BrowserFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Privacy consent, links and shared text from other apps, the no-internet toast.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** First start: the privacy dialog shows its page from pref_app_privacy_policy_page_url. */
	private static MainActivity firstStart(String pageUrl) {
		prefs().edit().putString("pref_app_privacy_policy_page_url", pageUrl).commit();
		MainActivity activity = start(false, null).get();
		// The dialog is taken as the latest one shown, so nothing else may open a dialog between
		// the start and this lookup.
		WebView page = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_privacy_policy_webview);
		assertEquals(pageUrl, shadowOf(page).getLastLoadedUrl());
		return activity;
	}

	@Test
	public void privacyAcceptStoresConsent() {
		MainActivity activity = firstStart("http://127.0.0.1:9/policy.html");
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Accepting must store the consent flag, close the dialog and leave the activity running.
		dialog.findViewById(R.id.dialog_privacy_policy_accept_button).performClick();
		idle();
		assertTrue(prefs().getBoolean("pref_app_is_privacy_policy_accepted", false));
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void privacyDenyLeaves() {
		MainActivity activity = firstStart("http://127.0.0.1:9/policy.html");
		// Denying is expected to leave the flag false and to finish the activity.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_privacy_policy_deny_button).performClick();
		idle();
		assertFalse(prefs().getBoolean("pref_app_is_privacy_policy_accepted", false));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void linksFromOtherAppsOpenInTheBrowserOrAreOfferedAsDownloads() {
		// the app's own scheme becomes http and opens in the browser
		ActivityController<MainActivity> run = start(true, new Intent(Intent.ACTION_VIEW, Uri.parse("dmfa://example.com/page.html")));
		MainActivity activity = run.get();
		waitFor(() -> shown(activity, BrowserFragment.class)
				&& loadedUrls(fragment(activity, BrowserFragment.class)).contains("http://example.com/page.html"));

		// shared text naming a file is offered as a download in the right drawer
		Intent share = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "http://example.com/files/song.mp3");
		// newIntent delivers the share to the same running activity, so the download list and
		// browser fragment checked next belong to the first step's activity.
		run.newIntent(share);
		idle();
		// The newest item is expected at the end of dsdCurrentItems, so the last entry is the one
		// that the share created.
		assertEquals("http://example.com/files/song.mp3", activity.appModel.appData.dsdCurrentItems.get(activity.appModel.appData.dsdCurrentItems.size() - 1).url);

		// shared text naming a page opens it
		run.newIntent(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "http://example.org/"));
		idle();
		assertTrue(loadedUrls(fragment(activity, BrowserFragment.class)).contains("http://example.org/"));
	}

	@Test
	public void noInternetShowsTheWarningToast() {
		// Connectivity is turned off before the start so that the warning is raised during
		// start-up and is the latest toast.
		online(false);
		start();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.main_no_internet_toast), ShadowToast.getTextOfLatestToast());
	}
}
