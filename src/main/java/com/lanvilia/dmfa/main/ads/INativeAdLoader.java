package com.lanvilia.dmfa.main.ads;

import android.view.View;

public interface INativeAdLoader {
	/** The native ad view for the home page's slot, or null when there is none. */
	View getNativeAdview();
}
