package com.jirbo.adcolony;

import android.os.Bundle;

/**
 * Stand-in for the AdColony adapter of Google mediation (AdColonyBundleBuilder): builds an
 * empty extras bundle (the AdRequest stand-in sends nothing).
 */
public class AdColonyBundleBuilder {
	public static void setZoneId(String zone) {
	}

	public static Bundle build() {
		return new Bundle();
	}
}
