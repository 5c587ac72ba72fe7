/*
 * Interstitial loader whose every method does nothing.
 */
package com.lanvilia.dmfa.main.ads;

public class InterstatitalEmptyAdLoader implements IInterstatitalAdLoader {
	@Override
	public void getInterstatialView() {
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
