package com.lanvilia.dmfa.main.analytics;

import com.lanvilia.dmfa.main.structs.AD;

public class AnalyticsHelperFactory {
	public static final String google="google";

	/** Google Analytics for its value; any other value gives a helper that reports nothing. Never null. */
	public static IAnalyticsHelper getAnalyticsHelper(String sdkValue, AD appData) {
		if (google.equals(sdkValue)) return new AnalyticsGoogleHelper(appData);
		else return new AnalyticsEmptyHelper();
	}
}
