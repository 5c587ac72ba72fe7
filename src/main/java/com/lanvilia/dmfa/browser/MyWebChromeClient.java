package com.lanvilia.dmfa.browser;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * WebChromeClient with the file-chooser entry of older WebViews (openFileChooser); from API 21 the
 * WebView calls onShowFileChooser, which is handed to it with a one-file callback.
 */
public class MyWebChromeClient extends WebChromeClient {

	public void openFileChooser(ValueCallback uploadMsg, String acceptType, String capture) {
	}

	@Override
	public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
		String[] acceptTypes = fileChooserParams.getAcceptTypes();
		openFileChooser(new ValueCallback<Uri>() {
			@Override
			public void onReceiveValue(Uri value) {
				filePathCallback.onReceiveValue(value == null ? null : new Uri[] { value });
			}
		}, acceptTypes != null && acceptTypes.length > 0 ? acceptTypes[0] : "", "");
		return true;
	}
}
