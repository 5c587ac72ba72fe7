/*
 * Native loader that never provides an ad view.
 */
package com.lanvilia.dmfa.main.ads;

import android.view.View;

public class NativeEmptyAdLoader implements INativeAdLoader {
	@Override
	public View getNativeAdview() {
		// Null means no ad for the slot.
		return null;
	}
}
