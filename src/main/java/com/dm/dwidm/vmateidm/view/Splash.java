/*
 * Sets up two ad SDKs and shows a start screen with one button that opens the main downloader
 * screen and one that shows ads. onCreate starts StartApp with auto interstitials at a randomly
 * picked interval and builds the two-button layout in code. On API 14 and later it also starts
 * loading an Appnext rewarded video. That video is shown as soon as it loads. The ads button shows
 * it again when it is loaded, and otherwise falls back to a StartApp ad through showAds.
 */
package com.dm.dwidm.vmateidm.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.appnext.ads.fullscreen.RewardedVideo;
import com.appnext.core.callbacks.OnAdLoaded;
import com.lanvilia.dmfa.main.MainActivity;
import com.startapp.android.publish.adsCommon.AutoInterstitialPreferences;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.util.Random;

public class Splash extends Activity {
	/**
	 * Only created on API 14 and later, so it stays null below that; each use is guarded by the
	 * same version check.
	 */
	RewardedVideo appNextV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		// Any exception from SDK setup or view building is only printed, and the activity keeps
		// whatever content was set before it.
		try {

			StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);

			StartAppAd.enableAutoInterstitial();

			// pick one of three intervals between auto interstitials
			Random rnd = new Random();
			// nextInt(3) returns 0, 1 or 2 with equal odds, which map to 180, 240 or 300 seconds,
			// that is 3, 4 or 5 minutes.
			int choice = rnd.nextInt(3);
			if (choice == 0) {
				StartAppAd
						.setAutoInterstitialPreferences(new AutoInterstitialPreferences().setSecondsBetweenAds(180));

			} else if (choice == 1) {
				StartAppAd
						.setAutoInterstitialPreferences(new AutoInterstitialPreferences().setSecondsBetweenAds(240));

			} else {
				StartAppAd
						.setAutoInterstitialPreferences(new AutoInterstitialPreferences().setSecondsBetweenAds(300));
				
			}		

			LinearLayout main = new LinearLayout(this);
			main.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));

			LinearLayout ll = new LinearLayout(this);
			ll.setLayoutParams(
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			ll.setOrientation(LinearLayout.VERTICAL);

			Button btnStartMain = new Button(this);
			Button btnAds = new Button(this);

			btnStartMain.setText("DOWNLOADER");
			btnAds.setText("WATCH LATEST ADS");

			main.setBackgroundColor(Color.parseColor("#778899"));

			ll.addView(btnStartMain);
			ll.addView(btnAds);

			main.addView(ll);
			setContentView(main);
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				appNextV = new RewardedVideo(this,"YOUR_APPNEXT_PLACEMENT_ID");
				appNextV.loadAd();
			}

			btnStartMain.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				    // Splash is not finished, so pressing back in the main screen returns here.
				    startActivity(new Intent(Splash.this, MainActivity.class));				}
			});
			
			btnAds.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						// Falls back to the StartApp ad while the Appnext video has not finished
						// loading.
						if (appNextV.isAdLoaded())
							appNextV.showAd();
						else {
							showAds();
						}
					}else{
						showAds();
					}
				}
			});
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				// Shows the video the moment loading completes, without waiting for the ads
				// button.
				appNextV.setOnAdLoadedCallback(new OnAdLoaded() {
					@Override
					public void adLoaded() {
						if (appNextV.isAdLoaded())
							appNextV.showAd();
					}
				});
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	private void showAds() {
		StartAppAd.showAd(Splash.this);
	}

}
