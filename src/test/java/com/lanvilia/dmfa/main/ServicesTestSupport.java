package com.lanvilia.dmfa.main;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

/** What the services tests share: prefs, waiting on the main looper, starting MainActivity. */
final class ServicesTestSupport {
	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return;
			if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
			Thread.sleep(20);
		}
	}

	/** MainActivity from its start, until its model has loaded and init() has run. */
	static ActivityController<MainActivity> startMain(android.content.Intent intent) throws Exception {
		prefs().edit().putBoolean("pref_app_is_privacy_policy_accepted", true).commit();
		final int opens = prefs().getInt("pref_app_open_count", 0);
		ActivityController<MainActivity> controller = intent == null ? Robolectric.buildActivity(MainActivity.class) : Robolectric.buildActivity(MainActivity.class, intent);
		controller.setup();
		waitFor("MainActivity.init", new Callable<Boolean>() {
			public Boolean call() {
				return prefs().getInt("pref_app_open_count", 0) > opens;
			}
		});
		return controller;
	}

	/** The device then has Google Play services, so the Admob stand-ins are used. */
	static void installPlayServices() {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.google.android.gms";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}
}
