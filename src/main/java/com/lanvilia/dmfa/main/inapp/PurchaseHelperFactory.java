package com.lanvilia.dmfa.main.inapp;

import com.lanvilia.dmfa.main.structs.AD;

public class PurchaseHelperFactory {
	/** Google Play billing is the only purchase sdk, so every value gives its helper. Never null. */
	public static IPurchaseHelper getPurchaseHelper(String sdkValue, AD appData) {
		return new PurchaseGoogleHelper(appData);
	}
}
