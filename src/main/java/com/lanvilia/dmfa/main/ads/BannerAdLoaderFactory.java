/*
 * Chooses the banner loader for a configured network name, and falls back to the web banner when
 * the Google Play services check fails.
 */
package com.lanvilia.dmfa.main.ads;

import com.lanvilia.dmfa.main.ads.structs.AdNetworkBannerTypes;
import com.lanvilia.dmfa.main.structs.AD;

public class BannerAdLoaderFactory {
    /**
     * networkValue must be non-null, since equals is called on it. The Admob and Facebook values
     * both give the AdMob loader when the Play services check succeeds and the web loader
     * otherwise; the empty value and any unknown value give the empty loader.
     */
    public static IBannerAdLoader getBannerAdLoader(String networkValue, AD appData) {
        if (networkValue.equals(AdNetworkBannerTypes.bannerAdmob)){
            if(AD.isGooglePlayServicesSuccess(appData.mActivity)){
                return new BannerAdmobGPSAdLoader(appData);
            }else{
                return new BannerWebAdLoader(appData);
            }
        }
        else if (networkValue.equals(AdNetworkBannerTypes.bannerWeb))
            return new BannerWebAdLoader(appData);
        else if (networkValue.equals(AdNetworkBannerTypes.bannerFacebook)) {
            if(AD.isGooglePlayServicesSuccess(appData.mActivity)){
                return new BannerAdmobGPSAdLoader(appData);
            }else{
                return new BannerWebAdLoader(appData);
            }
        }else if(networkValue.equals(AdNetworkBannerTypes.bannerEmpty))
            return new BannerEmptyAdLoader();
        else
            return new BannerEmptyAdLoader();
    }
}
