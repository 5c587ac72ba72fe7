/*
 * Banner loader that shows nothing: no view and lifecycle calls do nothing.
 */
package com.lanvilia.dmfa.main.ads;

import android.view.View;

public class BannerEmptyAdLoader implements IBannerAdLoader {
	@Override
	public View getBannerAdview() {
		// Null tells callers there is no banner.
		return null;
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}
}
