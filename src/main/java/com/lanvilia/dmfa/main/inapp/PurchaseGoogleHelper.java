/*
 * Handles the remove-ads purchase through InAppBillingStandIn. purchase launches the flow and then
 * checks again at once. checkPurchased writes the answer to pref_iap_is_remove_ads_purchased and
 * removes the banners when the item is bought. No activity result is consumed.
 */
package com.lanvilia.dmfa.main.inapp;

import android.content.Intent;

import com.android.vending.billing.InAppBillingStandIn;
import com.lanvilia.dmfa.main.structs.AD;

/**
 * Remove-ads purchase over Google Play billing (here its stand-in, which answers unpaid).
 */
public class PurchaseGoogleHelper implements IPurchaseHelper {
	static final String SKU_REMOVE_ADS="com.dm.dwidm.vmateidm.view.iap.removeads.001";
	AD appData;

	public PurchaseGoogleHelper(AD appData) {
		this.appData = appData;
	}

	@Override
	public void initialize() {
	}

	@Override
	public void checkPurchased() {
		boolean purchased=InAppBillingStandIn.isPurchased(SKU_REMOVE_ADS);
		AD.applyPrefs(appData.appPrefs.edit().putBoolean("pref_iap_is_remove_ads_purchased", purchased));
		// The pref is written in both cases, so a false answer overwrites an earlier true. Banners
		// are removed only while mActivity is set.
		if(purchased && appData.mActivity!=null) appData.mActivity.adBannersRemove();
	}

	@Override
	public void purchase(String sku) {
		InAppBillingStandIn.launchPurchaseFlow(sku);
		checkPurchased();
	}

	@Override
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	@Override
	public void onDestroy() {
	}
}
