package com.appnext.core.callbacks;

/**
 * Stand-in for the AppNext SDK (OnAdLoaded callback).
 */
public interface OnAdLoaded {
	void adLoaded();
}
