/*
 * Names of interstitial networks as strings; each value equals its field name.
 * InterstatitalWebAdLoader passes interstatitalWeb and interstatitalEmpty when it goes offline.
 */
package com.lanvilia.dmfa.main.ads.structs;

public class AdNetworkInterstatitalTypes {
	public static final String interstatitalAdmob="interstatitalAdmob";
	public static final String interstatitalWeb="interstatitalWeb";
	public static final String interstatitalAdcolony="interstatitalAdcolony";
	public static final String interstatitalFacebook="interstatitalFacebook";
	public static final String interstatitalMediationAdmobAdcolony="interstatitalMediationAdmobAdcolony";
	public static final String interstatitalEmpty="interstatitalEmpty";
}
