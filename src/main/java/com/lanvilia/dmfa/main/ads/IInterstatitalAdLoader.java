package com.lanvilia.dmfa.main.ads;

public interface IInterstatitalAdLoader {
	/** Loads an interstitial and shows it when loaded. */
	void getInterstatialView();
	void onDestroy();
	void onPause();
	void onResume();
}
