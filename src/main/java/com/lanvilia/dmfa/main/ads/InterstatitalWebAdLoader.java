/*
 * Shows a web interstitial when wifi or mobile data is connected or connecting, otherwise hands
 * over to the empty interstitial. The dialog is kept in a field, so onDestroy and the Close button
 * dismiss the same one.
 */
package com.lanvilia.dmfa.main.ads;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import com.lanvilia.dmfa.main.ads.structs.AdNetworkInterstatitalTypes;
import com.lanvilia.dmfa.main.structs.AD;

/**
 * Web interstitial: the pref_ads_fullscreen_web_url page in a full-screen dialog with a Close
 * button. Offline, the activity is told to switch to the empty interstitial instead.
 */
public class InterstatitalWebAdLoader implements IInterstatitalAdLoader {
	/**
	 * Gives access to the activity, the app context and the preferences.
	 */
	AD appData;
	/**
	 * The dialog on screen; null before the first show and after onDestroy.
	 */
	Dialog dialog;

	public InterstatitalWebAdLoader(AD appData) {
		this.appData = appData;
	}

	@Override
	public void getInterstatialView() {
		// No dialog is opened for an activity that is finishing.
		if (appData.mActivity.isFinishing()) return;
		ConnectivityManager cm = (ConnectivityManager) appData.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getNetworkInfo can return null on devices without that network, so the state is read
		// only when it exists.
		State wifi = null; if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null) wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		State mobile = null; if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
		// A network still connecting counts as online.
		if (wifi == State.CONNECTED || wifi == State.CONNECTING || mobile == State.CONNECTED || mobile == State.CONNECTING) {
			dialog = new Dialog(appData.mActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			FrameLayout frame = new FrameLayout(appData.mActivity);
			WebView webViewAd = new WebView(appData.mActivity);
			webViewAd.getSettings().setJavaScriptEnabled(true);
			// The page url comes from preferences, with the built-in url as the default.
			webViewAd.loadUrl(appData.appPrefs.getString("pref_ads_fullscreen_web_url", "http://banner.example/php/alternativefullscreenads.php"));
			frame.addView(webViewAd, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			Button close = new Button(appData.mActivity);
			close.setText("Close");
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onDestroy();
				}
			});
			// Added after the web view, so the FrameLayout draws it on top, at the top end corner.
			frame.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
			dialog.setContentView(frame);
			dialog.show();
		} else {
			// Passes the failed web type first and the empty type second.
			appData.mActivity.interstatitalNetworkFailed(AdNetworkInterstatitalTypes.interstatitalWeb, AdNetworkInterstatitalTypes.interstatitalEmpty);
		}
	}

	@Override
	public void onDestroy() {
		if (dialog != null) {
			// A dismiss error is only logged, so the field is still cleared.
			try { dialog.dismiss(); } catch (Exception e) { e.printStackTrace(); }
			dialog = null;
		}
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}
}
