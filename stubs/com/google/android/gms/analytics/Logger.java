package com.google.android.gms.analytics;

/**
 * Stand-in for Google Play services analytics (Logger).
 */
public class Logger {
	public int logLevel;

	public void setLogLevel(int level) {
		logLevel = level;
	}
}
