package com.startapp.android.publish.adsCommon;

/**
 * Stand-in for the StartApp SDK (AutoInterstitialPreferences): the seconds between automatic
 * interstitials are not kept.
 */
public class AutoInterstitialPreferences {
	public AutoInterstitialPreferences setSecondsBetweenAds(int seconds) {
		return this;
	}
}
