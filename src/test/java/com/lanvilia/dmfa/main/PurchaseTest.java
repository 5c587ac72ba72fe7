/*
 * Checks the remove-ads menu item against the static state of InAppBillingStandIn. The first
 * selection must start a purchase flow for SKU while the pref stays false and the banner frame
 * keeps its ad. Once SKU is in purchasedSkus, a second selection must set the pref, hide the frame
 * and remove its children.
 */
package com.lanvilia.dmfa.main;

import static com.lanvilia.dmfa.AppRun.installPlayServices;
import static com.lanvilia.dmfa.AppRun.nav;
import static com.lanvilia.dmfa.AppRun.prefs;
import static com.lanvilia.dmfa.AppRun.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import com.android.vending.billing.InAppBillingStandIn;
import com.lanvilia.dmfa.R;
import com.lanvilia.dmfa.navigation.structs.NavigationDrawerSelectionTypes;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** Remove-ads (menu 909) asks the purchase helper; billing answers unpaid, and only a purchase set by the test removes the ads. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	static final String SKU = "com.dm.dwidm.vmateidm.view.iap.removeads.001";

	@After
	public void tearDown() {
		// purchasedSkus is static, so it is cleared after each test to keep a purchase from
		// carrying over into the next.
		InAppBillingStandIn.purchasedSkus.clear();
	}

	@Test
	public void removeAdsStaysUnpaidUntilBought() throws Exception {
		installPlayServices();
		MainActivity main = start();
		// The downloads screen is shown first so that the frame already holds a banner before the
		// purchase is checked.
		nav(main, NavigationDrawerSelectionTypes.main_downloads);
		FrameLayout frame = (FrameLayout) main.findViewById(R.id.advivFrame);

		main.onOptionsItemSelected(new RoboMenuItem(909));
		assertEquals(SKU, InAppBillingStandIn.lastPurchaseFlowSku);
		// The default of true makes this assertion fail when the pref is missing as well as when
		// it is set.
		assertFalse(prefs().getBoolean("pref_iap_is_remove_ads_purchased", true));
		assertEquals(View.VISIBLE, frame.getVisibility());
		assertTrue(frame.getChildCount() > 0);

		InAppBillingStandIn.purchasedSkus.add(SKU);
		main.onOptionsItemSelected(new RoboMenuItem(909));
		assertTrue(prefs().getBoolean("pref_iap_is_remove_ads_purchased", false));
		assertEquals(View.GONE, frame.getVisibility());
		assertEquals(0, frame.getChildCount());
	}
}
