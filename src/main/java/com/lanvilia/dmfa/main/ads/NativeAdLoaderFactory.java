package com.lanvilia.dmfa.main.ads;

import com.lanvilia.dmfa.main.ads.structs.AdNetworkNativeTypes;
import com.lanvilia.dmfa.main.structs.AD;

public class NativeAdLoaderFactory {
	/**
	 * Admob gives the Admob loader when Play services is available; everything else gives the
	 * empty loader. A null networkValue throws.
	 */
	public static INativeAdLoader getNativeAdLoader(String networkValue, AD appData) {
		if (networkValue.equals(AdNetworkNativeTypes.nativeAdmob) && AD.isGooglePlayServicesSuccess(appData.mActivity))
			return new NativeAdmobGPSAdLoader(appData);
		else
			return new NativeEmptyAdLoader();
	}
}
