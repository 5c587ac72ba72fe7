package com.appnext.ads.fullscreen;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.appnext.core.callbacks.OnAdLoaded;

/**
 * Stand-in for the AppNext SDK (RewardedVideo). A load succeeds on the next main-thread turn and
 * reports to the callback set by then; a show is counted in shownCount, which a run can read.
 */
public class RewardedVideo {
	public static int shownCount;
	private boolean loaded;
	private OnAdLoaded onAdLoaded;

	public RewardedVideo(Context context, String placementId) {
	}

	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				loaded = true;
				if (onAdLoaded != null) onAdLoaded.adLoaded();
			}
		});
	}

	public boolean isAdLoaded() {
		return loaded;
	}

	public void showAd() {
		shownCount++;
		loaded = false;
	}

	public void setOnAdLoadedCallback(OnAdLoaded callback) {
		onAdLoaded = callback;
	}
}
