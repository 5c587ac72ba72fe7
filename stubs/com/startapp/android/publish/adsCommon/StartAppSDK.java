package com.startapp.android.publish.adsCommon;

import android.content.Context;

/**
 * Stand-in for the StartApp SDK (StartAppSDK), which no registry here serves. Its init does
 * nothing.
 */
public class StartAppSDK {
	public static void init(Context context, String applicationId, boolean returnAds) {
	}
}
