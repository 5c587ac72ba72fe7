/*
 * Shows AdColony video interstitials. The constructor configures the SDK from preferences, each
 * request builds and shows a new video ad for the configured zone, and pause and resume are
 * forwarded to the SDK.
 */
package com.lanvilia.dmfa.main.ads;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.lanvilia.dmfa.main.structs.AD;

public class InterstatitalAdcolonyAdLoader implements  IInterstatitalAdLoader {
    AD appData;

    public InterstatitalAdcolonyAdLoader(AD appData) {
        this.appData = appData;
        AdColony.configure(this.appData.mActivity
                , this.appData.appPrefs.getString("pref_ads_fullscreen_adcolony_options", "version:4.40,store:google")
                , this.appData.appPrefs.getString("pref_ads_fullscreen_adcolony_appid", "YOUR_ADCOLONY_APP_ID")
                , this.appData.appPrefs.getString("pref_ads_fullscreen_adcolony_zoneids", "YOUR_ADCOLONY_ZONE_ID"));
    }

    @Override
    public void getInterstatialView() {
        if (!appData.mActivity.isFinishing()) {
            // The zone id preference is the same one passed to configure, so the ad uses a zone
            // the SDK was set up with.
            AdColonyVideoAd ad = new AdColonyVideoAd(appData.appPrefs.getString("pref_ads_fullscreen_adcolony_zoneids", "YOUR_ADCOLONY_ZONE_ID"));

            ad.show();
        }
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onPause() {
        AdColony.pause();
    }

    @Override
    public void onResume() {
        AdColony.resume(appData.mActivity);
    }
}
