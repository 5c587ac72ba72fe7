package com.google.android.gms.ads;

import android.os.Bundle;

/**
 * Stand-in for Google Play services ads (AdRequest). Nothing is sent anywhere. While noFill is
 * true (a run or test sets it), every load reports ERROR_CODE_NO_FILL to the caller's listener.
 */
public class AdRequest {
	public static final String DEVICE_ID_EMULATOR = "B3EEABB8EE11C2BE770B684D95219ECB";
	public static final int ERROR_CODE_NO_FILL = 3;
	public static boolean noFill;

	public static class Builder {
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
