package com.android.vending.billing;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Google Play In-app Billing, which cannot be had here. It answers unpaid for every
 * SKU: nothing in the app adds to purchasedSkus; only test code may add a SKU to it. A purchase
 * flow shows nothing and keeps its SKU in lastPurchaseFlowSku, which a run can read.
 */
public class InAppBillingStandIn {
	/** Only test code adds to this set. */
	public static final Set<String> purchasedSkus = Collections.synchronizedSet(new HashSet<String>());
	public static String lastPurchaseFlowSku;

	public static boolean isPurchased(String sku) {
		return purchasedSkus.contains(sku);
	}

	public static void launchPurchaseFlow(String sku) {
		lastPurchaseFlowSku = sku;
	}
}
