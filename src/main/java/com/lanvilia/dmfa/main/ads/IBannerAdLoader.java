package com.lanvilia.dmfa.main.ads;

import android.view.View;

public interface IBannerAdLoader {
	/** The banner view to put in the banner frame, or null when there is none. */
	View getBannerAdview();
	void onDestroy();
	void onPause();
	void onResume();
}
