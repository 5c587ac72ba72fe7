/*
 * Reports screen views to Google Analytics. onCreate gets the app tracker through the activity's
 * MainApplication. sendViewName then sets the screen name and sends a screen-view hit. onStart and
 * onStop do nothing.
 */
package com.lanvilia.dmfa.main.analytics;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lanvilia.dmfa.main.MainApplication;
import com.lanvilia.dmfa.main.structs.AD;

/**
 * Screen names go to the app tracker of MainApplication.getTracker.
 */
public class AnalyticsGoogleHelper implements IAnalyticsHelper {
	AD appData;
	Tracker tracker;

	public AnalyticsGoogleHelper(AD appData) {
		this.appData = appData;
	}

	@Override
	public void onCreate() {
		tracker = ((MainApplication) appData.mActivity.getApplication()).getTracker(MainApplication.TrackerName.APP_TRACKER);
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void sendViewName(String viewName) {
		// Views are dropped silently until onCreate has set the tracker.
		if (tracker == null) return;
		tracker.setScreenName(viewName);
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
}
