package com.lanvilia.dmfa.browser;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.lanvilia.dmfa.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.HashMap;
import java.util.function.BooleanSupplier;

/**
 * Test support for the browser jobs: starts MainActivity as the app does and finds its screens.
 */
public class BrowserRun {

	/** MainActivity started, privacy policy accepted, model loaded (init() has run). */
	public static MainActivity start() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("pref_app_is_privacy_policy_accepted", true).commit();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt("pref_app_open_count", 0) > 0);
		return activity;
	}

	/** The browser screen with a page opened in a free tab, as a link from another screen does. */
	public static BrowserFragment browserWith(MainActivity main, String url) {
		main.sendToActivity(url, "openWebPageOnAvailableTab");
		idle();
		return fragment(main, BrowserFragment.class);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (cond.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	@SuppressWarnings("unchecked")
	public static <T extends Fragment> T fragment(MainActivity activity, Class<T> type) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments())
			if (type.isInstance(f)) return (T) f;
		return null;
	}

	/** The last page (not script) the web view was told to load. */
	public static String loaded(WebView wv) {
		return ((AuthKeepingShadowWebView) org.robolectric.shadow.api.Shadow.extract(wv)).lastPage;
	}

	/**
	 * Robolectric's web view forgets HTTP-auth credentials (its WebViewDatabase stand-in stores
	 * nothing); this one keeps them as a device's database does, and remembers the last page
	 * loaded apart from the scripts run in it.
	 */
	@Implements(WebView.class)
	public static class AuthKeepingShadowWebView extends ShadowWebView {
		static final HashMap<String, String[]> stored = new HashMap<String, String[]>();
		String lastPage;

		@Override
		@Implementation
		protected void loadUrl(String url) {
			super.loadUrl(url);
			if (!url.startsWith("javascript:")) lastPage = url;
		}

		@Implementation
		protected void setHttpAuthUsernamePassword(String host, String realm, String username, String password) {
			stored.put(host + "/" + realm, new String[] { username, password });
		}

		@Implementation
		protected String[] getHttpAuthUsernamePassword(String host, String realm) {
			return stored.get(host + "/" + realm);
		}
	}
}
