package com.jirbo.adcolony;

import android.app.Activity;

/**
 * Stand-in for the AdColony SDK (AdColony): configure, pause and resume do nothing.
 */
public class AdColony {
	public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
	}

	public static void pause() {
	}

	public static void resume(Activity activity) {
	}
}
