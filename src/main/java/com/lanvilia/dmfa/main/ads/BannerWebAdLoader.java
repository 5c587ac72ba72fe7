/*
 * Loads a web-page banner into a WebView when Wi-Fi or mobile data is connected or connecting.
 * Otherwise it reports the failure to the activity and returns a hidden view of zero size.
 */
package com.lanvilia.dmfa.main.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.lanvilia.dmfa.main.ads.structs.AdNetworkBannerTypes;
import com.lanvilia.dmfa.main.structs.AD;

/**
 * Web banner that builds a new WebView on every call, in place of the one before. The lifecycle
 * hooks pause, resume and destroy the one shown.
 */
public class BannerWebAdLoader implements  IBannerAdLoader {
    AD appData;
    /**
     * Display density, used to convert the 52 dp banner height to pixels.
     */
    float scale = 1f;
    WebView webViewBanner;

    public BannerWebAdLoader(AD appData){
        this.appData = appData;
        scale = appData.appRes.getDisplayMetrics().density;
    }

    @Override
    public View getBannerAdview() {
        onDestroy();
        webViewBanner = new WebView(appData.mActivity);
        ConnectivityManager cm = (ConnectivityManager) appData.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        State wifiNetworkInformationState = null;
        State mobileNetworkInformationState = null;

        // getNetworkInfo returns null for a radio the device lacks, so that state stays null and
        // counts as not connected.
        if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null)
            wifiNetworkInformationState = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null)
            mobileNetworkInformationState = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();

        if (
                ( wifiNetworkInformationState  == State.CONNECTED || wifiNetworkInformationState == State.CONNECTING ) ||
                        ( mobileNetworkInformationState  == State.CONNECTED || mobileNetworkInformationState == State.CONNECTING )
                )
        {
            // Converts dp to pixels, rounding to the nearest pixel: at density 2.0, 52 × 2 + 0.5 =
            // 104.5 truncates to 104; at 1.5, 78 + 0.5 gives 78.
            int bannerHeight = (int)(52f*scale + 0.5f);
            webViewBanner.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, bannerHeight));
            // JavaScript is enabled so the banner page can run its scripts; the page address comes
            // from preferences.
            webViewBanner.getSettings().setJavaScriptEnabled(true);
            webViewBanner.loadUrl(appData.appPrefs.getString("pref_ads_banner_web_url", "http://banner.example/php/alternativebannerads.php"));
            webViewBanner.setVisibility(View.VISIBLE);
        }else{
            // No usable network: the web and empty types are passed to bannerNetworkFailed. A
            // non-null view sized 0 by 0 and set to gone is still returned, so callers can add it
            // without a check.
            appData.mActivity.bannerNetworkFailed(AdNetworkBannerTypes.bannerWeb, AdNetworkBannerTypes.bannerEmpty);
            webViewBanner.setLayoutParams(new FrameLayout.LayoutParams(0, 0));
            webViewBanner.setVisibility(View.GONE);
        }

        return webViewBanner;
    }

    @Override
    public void onDestroy() {
        // Nulling the field makes repeated calls harmless and turns later pause and resume into
        // no-ops.
        if (webViewBanner != null) webViewBanner.destroy();
        webViewBanner = null;
    }

    @Override
    public void onPause() {
        if (webViewBanner != null) webViewBanner.onPause();
    }

    @Override
    public void onResume() {
        if (webViewBanner != null) webViewBanner.onResume();
    }

}
