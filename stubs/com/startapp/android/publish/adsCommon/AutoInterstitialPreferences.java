package com.startapp.android.publish.adsCommon;

/**
 * Stand-in for the StartApp SDK (AutoInterstitialPreferences): holds the seconds between
 * automatic interstitials.
 */
public class AutoInterstitialPreferences {
	public int secondsBetweenAds;

	public AutoInterstitialPreferences setSecondsBetweenAds(int seconds) {
		secondsBetweenAds = seconds;
		return this;
	}
}
