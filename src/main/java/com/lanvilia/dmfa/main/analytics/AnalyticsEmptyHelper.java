/*
 * Analytics helper whose four overrides all do nothing.
 */
package com.lanvilia.dmfa.main.analytics;

public class AnalyticsEmptyHelper implements IAnalyticsHelper {
	@Override
	public void onCreate() {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void sendViewName(String viewName) {
	}
}
