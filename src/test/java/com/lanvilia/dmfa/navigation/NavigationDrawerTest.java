/*
 * Drives the main activity under Robolectric through its left navigation drawer and the back key.
 * After each step it checks which fragment is shown, what the help browser loaded, or which
 * activity was started for a result. Each tap clicks a row and then idles, so queued fragment work
 * has run before the asserts. The second test opens and closes drawers directly, without
 * animation, so the back key can be traced one press at a time.
 */
package com.lanvilia.dmfa.navigation;

import static com.lanvilia.dmfa.AppRun.fragment;
import static com.lanvilia.dmfa.AppRun.idle;
import static com.lanvilia.dmfa.AppRun.loadedUrls;
import static com.lanvilia.dmfa.AppRun.prefs;
import static com.lanvilia.dmfa.AppRun.shown;
import static com.lanvilia.dmfa.AppRun.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import com.lanvilia.dmfa.R;
import com.lanvilia.dmfa.browser.BrowserFragment;
import com.lanvilia.dmfa.downloadmanager.DownloadManagerFragment;
import com.lanvilia.dmfa.filemanager.FileManagerFragment;
import com.lanvilia.dmfa.home.HomePageFragment;
import com.lanvilia.dmfa.main.MainActivity;
import com.lanvilia.dmfa.main.options.GeneralPrefs;
import com.lanvilia.dmfa.musicplayer.MusicPlayerFragment;
import com.lanvilia.dmfa.videoplayer.VideoPlayerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Each left-drawer row opens its screen; the back key closes an open drawer, then walks back
 * to Home, then leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerTest {

	/**
	 * Clicks the row by view id, then idles so posted fragment transactions have run; without the
	 * idle, the previous screen could still be reported as shown.
	 */
	private static void tap(MainActivity activity, int rowId) {
		activity.findViewById(rowId).performClick();
		idle();
	}

	@Test
	public void drawerRowsOpenTheirScreens() {
		MainActivity activity = start();
		// The activity starts on Home, which the back-key walk in the other test returns to.
		assertTrue(shown(activity, HomePageFragment.class));

		tap(activity, R.id.layoutNavItem_Downloads);
		assertTrue(shown(activity, DownloadManagerFragment.class));
		// Each row replaces the current screen rather than adding to it, so the previous fragment
		// must no longer be shown.
		assertFalse(shown(activity, HomePageFragment.class));
		tap(activity, R.id.layoutNavItem_Files);
		assertTrue(shown(activity, FileManagerFragment.class));
		assertFalse(shown(activity, DownloadManagerFragment.class));
		tap(activity, R.id.layoutNavItem_MusicPlayer);
		assertTrue(shown(activity, MusicPlayerFragment.class));
		tap(activity, R.id.layoutNavItem_VideoPlayer);
		assertTrue(shown(activity, VideoPlayerFragment.class));
		tap(activity, R.id.layoutNavItem_HomePage);
		assertTrue(shown(activity, HomePageFragment.class));
		assertFalse(shown(activity, VideoPlayerFragment.class));

		// Help opens the browser fragment. The expected URL is read from prefs with the same
		// default, so the check holds whether or not that pref was ever set.
		tap(activity, R.id.layoutNavItem_Help);
		assertTrue(shown(activity, BrowserFragment.class));
		assertTrue(loadedUrls(fragment(activity, BrowserFragment.class)).contains(
				prefs().getString("pref_app_help_page_url", "http://help.example/mobile/help_1.html")));

		// Options swaps no fragment: it starts the GeneralPrefs activity for a result, and the
		// request code must be 10010.
		tap(activity, R.id.layoutNavItem_Options);
		ShadowActivity.IntentForResult options = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(GeneralPrefs.class.getName(), options.intent.getComponent().getClassName());
		assertEquals(10010, options.requestCode);
	}

	@Test
	public void backClosesTheDrawerThenWalksBackToHomeThenLeaves() {
		MainActivity activity = start();
		DrawerLayout drawers = (DrawerLayout) activity.findViewById(R.id.activity_newmain_drawer_layout);
		drawers.closeDrawer(GravityCompat.END, false); // the first start may offer preset downloads there
		tap(activity, R.id.layoutNavItem_Downloads);

		// Opening without animation makes isDrawerOpen true at once, with no frames to run.
		drawers.openDrawer(GravityCompat.START, false);
		assertTrue(drawers.isDrawerOpen(GravityCompat.START));
		activity.onBackPressed(); // the drawer takes the key and starts closing
		idle();
		// The drawer took the key, so Downloads is still shown and the walk back to Home has not
		// begun.
		assertTrue(shown(activity, DownloadManagerFragment.class));
		drawers.closeDrawer(GravityCompat.START, false); // its slide ends

		// With no drawer open, back returns from Downloads to Home and must not finish the
		// activity.
		activity.onBackPressed();
		idle();
		assertTrue(shown(activity, HomePageFragment.class));
		assertFalse(activity.isFinishing());

		// Back pressed on Home finishes the activity.
		activity.onBackPressed();
		idle();
		assertTrue(activity.isFinishing());
	}
}
