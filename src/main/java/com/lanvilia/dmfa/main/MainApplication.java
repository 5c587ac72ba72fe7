/*
 * Creates analytics trackers lazily and caches one per TrackerName for the life of the
 * application.
 */
package com.lanvilia.dmfa.main;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.lanvilia.dmfa.R;

import java.util.HashMap;

public class MainApplication extends Application {
	HashMap mTrackers = new HashMap();
	
	public static int GENERAL_TRACKER = 0;
	
	
	public enum TrackerName {
		APP_TRACKER, GLOBAL_TRACKER, ECOMMERCE_TRACKER;
	}

	/**
	 * Synchronized so that two callers asking for the same name at once still share one tracker.
	 * Every name is built from the same tracker id resource, with advertising id collection and
	 * exception reporting turned on and automatic activity tracking turned off.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			analytics.getLogger().setLogLevel(0);
		    
			Tracker analyticstracker = analytics.newTracker(getResources().getString(R.string.ads_google_analytics_tracker));
			
			analyticstracker.enableAdvertisingIdCollection(true);
			analyticstracker.enableAutoActivityTracking(false);
			analyticstracker.enableExceptionReporting(true);

			mTrackers.put(trackerId, analyticstracker);
		}

		return (Tracker)mTrackers.get(trackerId);
	}
}
