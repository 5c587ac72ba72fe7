package com.lanvilia.dmfa.main.analytics;

public interface IAnalyticsHelper {
	void onCreate();
	void onStart();
	void onStop();
	/** Reports the name of the screen the user opened. */
	void sendViewName(String viewName);
}
