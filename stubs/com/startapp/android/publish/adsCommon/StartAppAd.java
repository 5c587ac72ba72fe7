package com.startapp.android.publish.adsCommon;

import android.content.Context;

/**
 * Stand-in for the StartApp SDK (StartAppAd). Shows nothing: a show is counted in shownCount,
 * which a run can read.
 */
public class StartAppAd {
	public static int shownCount;

	public static void enableAutoInterstitial() {
	}

	public static void setAutoInterstitialPreferences(AutoInterstitialPreferences preferences) {
	}

	public static void showAd(Context context) {
		shownCount++;
	}
}
