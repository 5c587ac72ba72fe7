package com.lanvilia.dmfa.main.ads;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.lanvilia.dmfa.main.structs.AD;

/**
 * Admob ad for the home page's native slot. The slot stays hidden until the ad has loaded, then
 * the activity is told to show it.
 */
public class NativeAdmobGPSAdLoader implements INativeAdLoader {
	AD appData;
	AdView adviv;

	public NativeAdmobGPSAdLoader(AD appData) {
		this.appData = appData;
	}

	@Override
	public View getNativeAdview() {
		if (adviv == null) {
			adviv = new AdView(appData.mActivity);
			adviv.setAdUnitId(appData.appPrefs.getString("pref_ads_native_admob_id", "YOUR_ADMOB_NATIVE_UNIT_ID"));
			adviv.setAdSize(AdSize.MEDIUM_RECTANGLE);
			adviv.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					if (appData.mActivity != null && !appData.mActivity.isFinishing()) appData.mActivity.nativeAdLoaded();
				}
			});
			adviv.loadAd(new AdRequest.Builder().build());
		}
		return adviv;
	}
}
