/*
 * Supplies a single smart-size AdMob banner view, which is created and loaded on the first request
 * and reused afterwards. Lifecycle calls are forwarded to that view, and a failed load is reported
 * to the activity.
 */
package com.lanvilia.dmfa.main.ads;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.lanvilia.dmfa.main.ads.structs.AdNetworkBannerTypes;
import com.lanvilia.dmfa.main.structs.AD;

public class BannerAdmobGPSAdLoader implements IBannerAdLoader {
    AD appData;
    AdView adviv;

    public BannerAdmobGPSAdLoader(AD appData) {
        this.appData = appData;
    }

    @Override
    public View getBannerAdview() {
        // Create an ad
        if (adviv == null) { //dont create it again and again, if it is already created
            adviv = new AdView(appData.mActivity);
            adviv.setAdUnitId(appData.appPrefs.getString("pref_ads_banner_admob_id", "YOUR_ADMOB_BANNER_UNIT_ID"));
            adviv.setAdSize(AdSize.SMART_BANNER);
            AdListener adlistener = new AdListener() {

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // Passes the failed type, admob, together with the web type to the activity's
                    // bannerNetworkFailed.
                    appData.mActivity.bannerNetworkFailed(AdNetworkBannerTypes.bannerAdmob, AdNetworkBannerTypes.bannerWeb);
                }
            };

            adviv.setAdListener(adlistener);

            // Load ads into Banner Ads
            AdRequest adRequest = new AdRequest.Builder()
              .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
              .build();
            // The request marks the emulator as a test device, so an emulator receives test ads.
            adviv.loadAd(adRequest);
        }
        return adviv;
    }


    /**
     * The children and the listener are cleared before destroy, so no failure callback reaches the
     * activity after teardown.
     */
    @Override
    public void onDestroy() {
        if (adviv != null) {
            adviv.removeAllViews();
            adviv.setAdListener(null);
            adviv.destroy();
        }
    }

    /**
     * This hook and onResume do nothing until getBannerAdview has created the view.
     */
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
