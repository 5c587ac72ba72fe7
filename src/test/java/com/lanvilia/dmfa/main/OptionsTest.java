/*
 * Opens the options screen from MainActivity's menu, drives a GeneralPrefs activity built from the
 * captured intent, and hands its result back to MainActivity. The changes made in GeneralPrefs are
 * a checkbox, a list value, the search-site listener and the clear-history click. After
 * receiveResult the test checks the stored prefs and that visitedSites is empty. It also checks
 * that a typed search loads the second search site's URL with the query appended.
 */
package com.lanvilia.dmfa.main;

import static com.lanvilia.dmfa.AppRun.prefs;
import static com.lanvilia.dmfa.AppRun.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import com.lanvilia.dmfa.AppRun;
import com.lanvilia.dmfa.browser.BrowserFragment;
import com.lanvilia.dmfa.main.options.GeneralPrefs;
import com.lanvilia.dmfa.main.options.OptionsCommander;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

/** Options (menu 901, request 10010) changes settings, among them the search site, and returns commands that MainActivity applies. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class OptionsTest {
	@Test
	public void optionsChangeSettingsAndRunCommands() throws Exception {
		MainActivity main = start();
		main.onOptionsItemSelected(new RoboMenuItem(901));
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(GeneralPrefs.class.getName(), request.intent.getComponent().getClassName());
		assertEquals(10010, request.requestCode);

		int visited = main.appModel.appData.visitedSites.size();
		// History must be non-empty at this point, or the later zero size would not prove that the
		// clear command ran.
		assertTrue(visited > 0);

		// The options activity is built from the recorded intent, because Robolectric only records
		// an activity started for a result and does not run it.
		GeneralPrefs options = Robolectric.buildActivity(GeneralPrefs.class, request.intent).setup().get();
		((CheckBoxPreference) options.findPreference("pref_browser_is_javascript_enabled")).setChecked(false);
		((ListPreference) options.findPreference("pref_download_parallel_download_part_count")).setValue("4");
		ListPreference searchSite = (ListPreference) options.findPreference("pref_browser_selected_search_site_index");
		// The list entries are expected in the same order as appData.searchSites, so index 1 names
		// the same site in both.
		assertEquals(main.appModel.appData.searchSites.get(1).name, searchSite.getEntries()[1]);
		// The change listener is called directly, because setting a ListPreference's value in code
		// does not invoke it.
		searchSite.getOnPreferenceChangeListener().onPreferenceChange(searchSite, searchSite.getEntryValues()[1]);
		Preference clear = options.findPreference(OptionsCommander.clearBrowserHistory);
		clear.getOnPreferenceClickListener().onPreferenceClick(clear);
		options.finish();
		assertEquals(Activity.RESULT_OK, shadowOf(options).getResultCode());
		Intent result = shadowOf(options).getResultIntent();

		// receiveResult passes the Intent returned by GeneralPrefs to MainActivity as if the
		// options screen had just closed with RESULT_OK.
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, result);
		assertFalse(prefs().getBoolean("pref_browser_is_javascript_enabled", true));
		assertEquals("4", prefs().getString("pref_download_parallel_download_part_count", "2"));
		assertEquals(0, main.appModel.appData.visitedSites.size());
		// a typed search goes to the chosen site
		main.sendToActivity("cheap flights", "browserGoclick");
		// The query is expected to be percent-encoded, with the space as %20, directly after the
		// site's base URL.
		assertTrue(AppRun.loadedUrls(AppRun.fragment(main, BrowserFragment.class)).contains(main.appModel.appData.searchSites.get(1).url + "cheap%20flights"));
	}
}
