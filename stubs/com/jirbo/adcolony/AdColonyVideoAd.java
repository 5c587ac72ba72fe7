package com.jirbo.adcolony;

/**
 * Stand-in for the AdColony SDK (AdColonyVideoAd). Shows nothing: a show is counted in
 * shownCount and its zone kept in lastShownZoneId, which a run can read.
 */
public class AdColonyVideoAd {
	public static int shownCount;
	public static String lastShownZoneId;
	private final String zoneId;

	public AdColonyVideoAd(String zoneId) {
		this.zoneId = zoneId;
	}

	public void show() {
		shownCount++;
		lastShownZoneId = zoneId;
	}
}
