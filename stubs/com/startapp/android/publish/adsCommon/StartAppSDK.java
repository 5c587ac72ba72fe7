package com.startapp.android.publish.adsCommon;

import android.content.Context;

/**
 * Stand-in for the StartApp SDK (StartAppSDK), which no registry here serves. It only remembers
 * the app id it was given.
 */
public class StartAppSDK {
	public static String appId;

	public static void init(Context context, String applicationId, boolean returnAds) {
		appId = applicationId;
	}
}
