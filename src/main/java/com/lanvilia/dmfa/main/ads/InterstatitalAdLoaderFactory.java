/*
 * Chooses the interstitial loader for a configured network name, with the web loader as the
 * fallback whenever the Google Play services check fails.
 */
package com.lanvilia.dmfa.main.ads;

import com.lanvilia.dmfa.main.ads.structs.AdNetworkInterstatitalTypes;
import com.lanvilia.dmfa.main.structs.AD;

public class InterstatitalAdLoaderFactory {
    /**
     * networkValue must be non-null. Admob gives the AdMob loader, and the Facebook and mediation
     * values both give the AdMob-with-AdColony mediation loader; each of these three cases drops
     * to the web loader when the Play services check fails. AdColony gives the AdColony loader
     * with no check, web gives web, and the empty value and any unknown value give the empty
     * loader.
     */
    public static IInterstatitalAdLoader getInterstatitalAdLoader(String networkValue, AD appData) {
        if (networkValue.equals(AdNetworkInterstatitalTypes.interstatitalAdmob)){
            if(AD.isGooglePlayServicesSuccess(appData.mActivity)){
                return new InterstatitalAdmobGPSAdLoader(appData);
            }else{
                return new InterstatitalWebAdLoader(appData);
            }
        }
        else if (networkValue.equals(AdNetworkInterstatitalTypes.interstatitalWeb))
            return new InterstatitalWebAdLoader(appData);
        else if (networkValue.equals(AdNetworkInterstatitalTypes.interstatitalAdcolony))
            return new InterstatitalAdcolonyAdLoader(appData);
        else if (networkValue.equals(AdNetworkInterstatitalTypes.interstatitalFacebook)) {
            if (AD.isGooglePlayServicesSuccess(appData.mActivity)) {
                return new InterstatitalMediationAdmobAdcolonyAdLoader(appData);
            } else {
                return new InterstatitalWebAdLoader(appData);
            }
        }else if (networkValue.equals(AdNetworkInterstatitalTypes.interstatitalMediationAdmobAdcolony)){
            if(AD.isGooglePlayServicesSuccess(appData.mActivity)) {
                return new InterstatitalMediationAdmobAdcolonyAdLoader(appData);
            }else{
                return new InterstatitalWebAdLoader(appData);
            }
        }else if(networkValue.equals(AdNetworkInterstatitalTypes.interstatitalEmpty)) {
            return new InterstatitalEmptyAdLoader();
        }else {
            return new InterstatitalEmptyAdLoader();
        }
    }
}
