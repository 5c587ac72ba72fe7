/*
 * Requests an AdMob interstitial on demand and shows it as soon as it loads; a failed load is
 * reported to the activity's interstatitalNetworkFailed with the admob and web types.
 */
package com.lanvilia.dmfa.main.ads;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.lanvilia.dmfa.main.ads.structs.AdNetworkInterstatitalTypes;
import com.lanvilia.dmfa.main.structs.AD;

public class InterstatitalAdmobGPSAdLoader implements  IInterstatitalAdLoader {
    AD appData;
    AdView adviv;

    public InterstatitalAdmobGPSAdLoader(AD appData) {
        this.appData = appData;
    }

    @Override
    public void getInterstatialView() {
        // Each call builds a new InterstitialAd and a new request, and nothing is requested once
        // the activity is finishing.
        if (!appData.mActivity.isFinishing()) {
            // final lets the listener below call show on this same instance.
            final InterstitialAd interstitialAd = new InterstitialAd(appData.mActivity);
            interstitialAd.setAdUnitId(appData.appPrefs.getString("pref_ads_fullscreen_admob_id", "YOUR_ADMOB_INTERSTITIAL_UNIT_ID"));
            interstitialAd.loadAd(new AdRequest.Builder().build());

            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    appData.mActivity.interstatitalNetworkFailed(AdNetworkInterstatitalTypes.interstatitalAdmob, AdNetworkInterstatitalTypes.interstatitalWeb);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                    // The ad is shown from the loaded callback, so it appears only after a
                    // successful load and never after a failure.
                    interstitialAd.show();
                }
            });
        }
    }

    /**
     * The lifecycle hooks act only on adviv and do nothing while it is null.
     */
    @Override
    public void onDestroy() {
        if (adviv != null) {
            adviv.removeAllViews();
            adviv.setAdListener(null);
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
