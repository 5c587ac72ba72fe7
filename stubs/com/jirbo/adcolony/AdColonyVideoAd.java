package com.jirbo.adcolony;

/**
 * Stand-in for the AdColony SDK (AdColonyVideoAd). Shows nothing: a show is counted in
 * shownCount, which a run can read.
 */
public class AdColonyVideoAd {
	public static int shownCount;

	public AdColonyVideoAd(String zoneId) {
	}

	public void show() {
		shownCount++;
	}
}
