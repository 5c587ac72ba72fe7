/*
 * Opens the rate-us dialog from the menu, presses its positive button, and expects a market intent
 * for the app's details page and the rated flag stored in prefs.
 */
package com.lanvilia.dmfa.main;

import static com.lanvilia.dmfa.AppRun.idle;
import static com.lanvilia.dmfa.AppRun.prefs;
import static com.lanvilia.dmfa.AppRun.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/** The rate-us dialog (menu 902) opens the store page and remembers it. */
@RunWith(RobolectricTestRunner.class)
public class RateUsTest {
	@Test
	public void rateItOpensTheStorePage() throws Exception {
		MainActivity main = start();
		main.onOptionsItemSelected(new RoboMenuItem(902));
		// The dialog is read as the latest AlertDialog, right after the menu call and before
		// anything else can open one.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Activities started earlier are drained so that the next one read after the click is the
		// one the button started.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("market://details?id=com.dm.dwidm.vmateidm.view", market.getDataString());
		assertTrue(prefs().getBoolean("pref_app_is_rated_as_first_open", false));
	}
}
