package com.lanvilia.dmfa.main.inapp;

import android.content.Intent;

public interface IPurchaseHelper {
	void initialize();
	/** Stores pref_iap_is_remove_ads_purchased as billing answers it, and removes the ads when bought. */
	void checkPurchased();
	void purchase(String sku);
	/** true when the result belonged to the purchase flow. */
	boolean handleActivityResult(int requestCode, int resultCode, Intent data);
	void onDestroy();
}
