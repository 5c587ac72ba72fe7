package com.lanvilia.dmfa.main.structs;

import com.lanvilia.dmfa.main.ads.structs.AdNetworkBannerTypes;
import com.lanvilia.dmfa.main.ads.structs.AdNetworkInterstatitalTypes;
import com.lanvilia.dmfa.main.ads.structs.AdNetworkNativeTypes;

/**
 * The flavour's defaults (dmfa_google_10: the google publishing network); the shared ones are
 * in ADDefStatic, so ADDef.X names both.
 */
public class ADDef extends ADDefStatic {

	// global parameters
	public static final String DEFLT_APP_PUBLISHING_NETWORK = PublishingNetworks.google;
	public static final Integer DEFLT_APP_PUBLISHING_MIN_API_LEVEL = 14;
	public static final Boolean DEFLT_APP_PUBLISHING_ONLY_ONE_SITE = false;
	public static final String DEFLT_APP_PUBLISH_MARKET_DETAIL_URL = "market://details?id=com.dm.dwidm.vmateidm.view";
	public static final String DEFLT_SITE_RATE_URL = "";
	public static final boolean DEFLT_APP_ANIMATIONS_ENABLED = true;
	public static final Boolean DEFLT_APP_IS_PRIVACY_POLICY_ACCEPTED = false;
	public static final Integer DEFLT_APP_PRIVACY_POLICY_VERSION_COUNT = 1;
	public static final Boolean DEFLT_APP_IS_RATE_US_PAGE_VISITED = false;

	// ads, analytics and in-app purchase
	public static final String DEFLT_ADS_BANNER_SELECTED_NETWORK = AdNetworkBannerTypes.bannerAdmob;
	public static final String DEFLT_ADS_FULLSCREEN_SELECTED_NETWORK = AdNetworkInterstatitalTypes.interstatitalAdmob;
	public static final String DEFLT_ADS_NATIVE_SELECTED_NETWORK = AdNetworkNativeTypes.nativeEmpty;
	/**
	 * Milliseconds between two fullscreen ads.
	 */
	public static final Integer DEFLT_ADS_FULLSCREEN_REFRESH_RATE = 180000;
	public static final String DEFLT_ANALYTICS_SELECTED_SDK = "google";
	public static final String DEFLT_IAP_SELECTED_SDK = "google";
	public static final Boolean DEFLT_IAP_IS_REMOVE_ADS_PURCHASED = false;

	// browser parameters
	/**
	 * 0 is the first entry of AD.searchSites; n picks entry n-1.
	 */
	public static final Integer DEFLT_BROWSER_SELECTED_SEARCH_SITE_INDEX = 0;
	public static final String DEFLT_BROWSER_SEARCH_SITE_LIST = "https://www.google.com/search?q=" + SSVS + "Google" + SSLS +
			"https://www.bing.com/search?q=" + SSVS + "Bing" + SSLS +
			"https://search.yahoo.com/search?p=" + SSVS + "Yahoo" + SSLS +
			"https://duckduckgo.com/?q=" + SSVS + "DuckDuckGo";
}
