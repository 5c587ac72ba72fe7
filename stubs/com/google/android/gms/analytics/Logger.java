package com.google.android.gms.analytics;

/**
 * Stand-in for Google Play services analytics (Logger).
 */
public class Logger {
	public void setLogLevel(int level) {
	}
}
