/*
 * Requests an AdMob interstitial that carries AdColony mediation extras, so AdMob can fill it
 * through the AdColony adapter, and shows it once it has loaded. The constructor configures the
 * AdColony SDK from the same preferences as the AdColony-only loader. Each request sets the
 * configured zone on the bundle builder before the extras are built.
 */
package com.lanvilia.dmfa.main.ads;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAdapter;
import com.jirbo.adcolony.AdColonyBundleBuilder;
import com.lanvilia.dmfa.main.ads.structs.AdNetworkInterstatitalTypes;
import com.lanvilia.dmfa.main.structs.AD;

public class InterstatitalMediationAdmobAdcolonyAdLoader implements  IInterstatitalAdLoader {
    AD appData;
    AdView adviv;

    public InterstatitalMediationAdmobAdcolonyAdLoader(AD appData) {
        this.appData = appData;

        // Configuring in the constructor sets up the SDK before getInterstatialView can build any
        // request that reaches the adapter.
        AdColony.configure(this.appData.mActivity
                , this.appData.appPrefs.getString("pref_ads_fullscreen_adcolony_options", "version:4.40,store:google")
                , this.appData.appPrefs.getString("pref_ads_fullscreen_adcolony_appid", "YOUR_ADCOLONY_APP_ID")
                , this.appData.appPrefs.getString("pref_ads_fullscreen_adcolony_zoneids", "YOUR_ADCOLONY_ZONE_ID"));
    }

    @Override
    public void getInterstatialView() {
        if (!appData.mActivity.isFinishing()) {
            final InterstitialAd interstitialAd = new InterstitialAd(appData.mActivity);
            interstitialAd.setAdUnitId(appData.appPrefs.getString("pref_ads_fullscreen_admob_id", "YOUR_ADMOB_INTERSTITIAL_UNIT_ID"));
            // setZoneId is a static call on the builder class, so the zone must be set before
            // build reads it on the next line.
            AdColonyBundleBuilder.setZoneId(appData.appPrefs.getString("pref_ads_fullscreen_adcolony_zoneids", "YOUR_ADCOLONY_ZONE_ID"));

            // The AdColony bundle is attached under AdColonyAdapter, which AdMob hands to that
            // adapter when it mediates the request.
            interstitialAd.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdColonyAdapter.class, AdColonyBundleBuilder.build()).build());
            interstitialAd.setAdListener(new AdListener() {
                                             @Override
                                             public void onAdFailedToLoad(int errorCode) {
                                                 super.onAdFailedToLoad(errorCode);
                                                 // A failure is reported with the plain admob type,
                                                 // not the mediation type, together with the web
                                                 // type.
                                                 appData.mActivity.interstatitalNetworkFailed(AdNetworkInterstatitalTypes.interstatitalAdmob, AdNetworkInterstatitalTypes.interstatitalWeb);
                                             }

                                             @Override
                                             public void onAdLoaded() {
                                                 super.onAdLoaded();

                                                 // As in the AdMob-only loader, the ad is shown only
                                                 // after it has loaded.
                                                 interstitialAd.show();
                                             }
                                         });

        }
    }

    /**
     * Unlike the banner loader, destroy is called here without first clearing the children or the
     * listener.
     */
    @Override
    public void onDestroy() {
        if (adviv != null) {
            adviv.destroy();
        }
    }

    @Override
    public void onPause() {
        if (adviv != null) {
            adviv.pause();
        }
    }

    @Override
    public void onResume() {
        if (adviv != null) {
            adviv.resume();
        }
    }
}
