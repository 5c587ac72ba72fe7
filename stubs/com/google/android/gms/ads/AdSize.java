package com.google.android.gms.ads;

/**
 * Stand-in for Google Play services ads (AdSize): the sizes the app asks for.
 */
public class AdSize {
	public static final AdSize SMART_BANNER = new AdSize();
	public static final AdSize MEDIUM_RECTANGLE = new AdSize();
}
