package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for Google Play services ads (AdView). A load answers on a later main-thread turn,
 * after what the caller posts next (such as its fragment transaction): it fails with
 * AdRequest.ERROR_CODE_NO_FILL while AdRequest.noFill is set, else it shows the text "Ad: " + unit id.
 */
public class AdView extends FrameLayout {
	private String adUnitId;
	private AdListener adListener;
	private boolean destroyed;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		final Handler handler = new Handler(Looper.getMainLooper());
		final Runnable answer = new Runnable() {
			@Override
			public void run() {
				if (destroyed) return;
				if (AdRequest.noFill) {
					if (adListener != null) adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
					return;
				}
				TextView text = new TextView(getContext());
				text.setText("Ad: " + adUnitId);
				text.setBackgroundColor(Color.parseColor("#FFE082"));
				text.setTextColor(Color.BLACK);
				removeAllViews();
				addView(text);
				if (adListener != null) adListener.onAdLoaded();
			}
		};
		handler.post(new Runnable() {
			@Override
			public void run() {
				handler.post(answer);
			}
		});
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
		destroyed = true;
	}
}
