/*
 * Names of native ad networks; NativeAdLoaderFactory compares against nativeAdmob.
 */
package com.lanvilia.dmfa.main.ads.structs;

public class AdNetworkNativeTypes {
	public static final String nativeAdmob="nativeAdmob";
	public static final String nativeEmpty="nativeEmpty";
}
