/*
 * A WebView that applies one fixed set of settings from every constructor and refuses YouTube
 * pages in loadUrl. init enables JavaScript, zoom, DOM storage, databases and an app cache kept
 * under the app's files directory. The version checks then limit file-URL access on API 16 and
 * later and turn plugins on for API 8 to 16.
 */
package com.lanvilia.dmfa.browser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

@SuppressLint("SetJavaScriptEnabled")
public class MyWebView extends WebView {

	@SuppressLint("NewApi")
	public MyWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	@SuppressLint("NewApi")
	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MyWebView(Context context) {
		
		super(context);
		init(context);
	}

	@SuppressLint("NewApi")
	private void init(Context context) {
		WebSettings settings = getSettings();
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		settings.setGeolocationEnabled(true);
		// Geolocation data and web databases both go to the databases folder under the app's
		// private files directory.
		settings.setGeolocationDatabasePath(context.getFilesDir().getPath() + "/databases/");
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setLightTouchEnabled(true);
		settings.setSupportMultipleWindows(false);
		settings.setSavePassword(false);
		settings.setSaveFormData(true);
		settings.setDatabasePath(context.getFilesDir().getPath() + "/databases/");
		settings.setAppCachePath(context.getFilesDir().getPath() + "/cache/");
		// Caps the app cache at 8 × 1024 × 1024 = 8,388,608 bytes.
		settings.setAppCacheMaxSize(8 * 1024 * 1024);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setAppCacheEnabled(true);
		settings.setAllowFileAccess(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// Pages loaded from file URLs can neither read other files nor reach other origins.
			settings.setAllowFileAccessFromFileURLs(false);
			settings.setAllowUniversalAccessFromFileURLs(false);
		}

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO
				&& Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			settings.setPluginState(WebSettings.PluginState.ON);
		}

	}
	
	// YouTube pages are not loaded
	public void loadUrl(String url) {
		// Only this one-argument overload checks the address. The match is a case-sensitive
		// substring anywhere in it, and a null url throws here. Scripts run in the page
		// ("javascript:" urls, e.g. the video catcher, which names youtube to skip it) pass.
		if (url.contains("youtube") && !url.startsWith("javascript:")){
			// Returns silently; the caller gets no signal that the load was skipped.
			return;
		}else{
			super.loadUrl(url);
		}
		
	}
	
}
