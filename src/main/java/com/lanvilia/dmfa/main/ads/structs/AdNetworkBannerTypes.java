/*
 * Names of banner networks as strings; each value equals its field name.
 */
package com.lanvilia.dmfa.main.ads.structs;

public class AdNetworkBannerTypes {
	public static final String bannerAdmob="bannerAdmob";
	public static final String bannerWeb="bannerWeb";
	public static final String bannerFacebook="bannerFacebook";
	public static final String bannerEmpty="bannerEmpty";
}
