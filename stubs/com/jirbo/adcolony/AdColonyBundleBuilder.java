package com.jirbo.adcolony;

import android.os.Bundle;

/**
 * Stand-in for the AdColony adapter of Google mediation (AdColonyBundleBuilder): builds the
 * extras bundle with the zone id.
 */
public class AdColonyBundleBuilder {
	private static String zoneId;

	public static void setZoneId(String zone) {
		zoneId = zone;
	}

	public static Bundle build() {
		Bundle extras = new Bundle();
		extras.putString("zone_id", zoneId);
		return extras;
	}
}
