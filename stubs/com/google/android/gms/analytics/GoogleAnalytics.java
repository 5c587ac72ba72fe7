package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Play services analytics (GoogleAnalytics): hands out trackers that send
 * nothing.
 */
public class GoogleAnalytics {
	private static GoogleAnalytics instance;
	private final Logger logger = new Logger();

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) instance = new GoogleAnalytics();
		return instance;
	}

	public Logger getLogger() {
		return logger;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker();
	}
}
