package com.jirbo.adcolony;

import android.app.Activity;

/**
 * Stand-in for the AdColony SDK (AdColony): remembers its configuration; pause/resume do nothing.
 */
public class AdColony {
	public static String appId;
	public static String[] zoneIds;

	public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
		AdColony.appId = appId;
		AdColony.zoneIds = zoneIds;
	}

	public static void pause() {
	}

	public static void resume(Activity activity) {
	}
}
