package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google Play services ads (InterstitialAd). A load answers on the next main-thread
 * turn (fails with AdRequest.ERROR_CODE_NO_FILL while AdRequest.noFill is set); a show shows
 * nothing and is counted in shownCount, which a run can read.
 */
public class InterstitialAd {
	public static int shownCount;
	private AdListener adListener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (AdRequest.noFill) {
					if (adListener != null) adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
					return;
				}
				loaded = true;
				if (adListener != null) adListener.onAdLoaded();
			}
		});
	}

	public void show() {
		if (loaded) {
			loaded = false;
			shownCount++;
		}
	}
}
