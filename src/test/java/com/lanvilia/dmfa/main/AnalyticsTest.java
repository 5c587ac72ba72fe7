/*
 * Makes two drawer selections on a started MainActivity, then reads the screen names recorded by
 * the application's tracker, expecting the downloads fragment's class name and the options entry.
 */
package com.lanvilia.dmfa.main;

import static com.lanvilia.dmfa.AppRun.start;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.analytics.Tracker;
import com.lanvilia.dmfa.navigation.structs.NavigationDrawerSelectionTypes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The screens the user opens are reported by name to the Google Analytics tracker of MainApplication. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
	@Test
	public void screensReportTheirNames() throws Exception {
		MainActivity main = start();
		main.onNavigationDrawerItemSelected(NavigationDrawerSelectionTypes.main_downloads);
		main.onNavigationDrawerItemSelected(NavigationDrawerSelectionTypes.bottom_options);
		// The tracker is fetched from the running application rather than the activity, and its
		// sentScreenNames list is passed as the failure message so a miss shows what was actually
		// reported.
		Tracker tracker = ((MainApplication) RuntimeEnvironment.getApplication()).getTracker(MainApplication.TrackerName.APP_TRACKER);
		assertTrue(tracker.sentScreenNames.toString(), tracker.sentScreenNames.contains("DownloadManagerFragment"));
		assertTrue(tracker.sentScreenNames.toString(), tracker.sentScreenNames.contains("Options"));
	}
}
