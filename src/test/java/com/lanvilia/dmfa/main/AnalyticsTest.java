package com.lanvilia.dmfa.main;

import static com.lanvilia.dmfa.main.ServicesTestSupport.startMain;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.analytics.Tracker;
import com.lanvilia.dmfa.navigation.structs.NavigationDrawerSelectionTypes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A2: the screens the user opens are reported by name to the Google Analytics tracker of MainApplication. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
	@Test
	public void screensReportTheirNames() throws Exception {
		MainActivity main = startMain(null).get();
		main.onNavigationDrawerItemSelected(NavigationDrawerSelectionTypes.main_downloads);
		main.onNavigationDrawerItemSelected(NavigationDrawerSelectionTypes.bottom_options);
		Tracker tracker = ((MainApplication) RuntimeEnvironment.getApplication()).getTracker(MainApplication.TrackerName.APP_TRACKER);
		assertTrue(tracker.sentScreenNames.toString(), tracker.sentScreenNames.contains("DownloadManagerFragment"));
		assertTrue(tracker.sentScreenNames.toString(), tracker.sentScreenNames.contains("Options"));
	}
}
