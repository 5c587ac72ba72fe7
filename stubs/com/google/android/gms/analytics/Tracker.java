package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play services analytics (Tracker). Sends nothing: each screen-view hit's
 * screen name is added to sentScreenNames, which a run can read.
 */
public class Tracker {
	public final List<String> sentScreenNames = new ArrayList<String>();
	private String screenName;

	public void enableAdvertisingIdCollection(boolean enabled) {
	}

	public void enableAutoActivityTracking(boolean enabled) {
	}

	public void enableExceptionReporting(boolean enabled) {
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> hit) {
		if ("screenview".equals(hit.get("&t"))) sentScreenNames.add(screenName);
	}
}
