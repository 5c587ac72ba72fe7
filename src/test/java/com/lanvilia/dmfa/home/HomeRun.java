package com.lanvilia.dmfa.home;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lanvilia.dmfa.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test support for the home and drawer jobs: starts MainActivity as the app does, waits for the
 * model's load event, finds screens and views.
 */
public class HomeRun {

	/** The controller of the last started MainActivity. */
	public static ActivityController<MainActivity> last;

	public static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** MainActivity started and loaded (init() has run); consent given unless asked not to. */
	public static MainActivity start(boolean consent) {
		if (consent)
			prefs().edit().putBoolean("pref_app_is_privacy_policy_accepted", true).commit();
		last = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = last.get();
		waitFor(() -> prefs().getInt("pref_app_open_count", 0) > 0);
		return activity;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until cond holds, at most 10 s. */
	public static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (cond.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	@SuppressWarnings("unchecked")
	public static <T extends Fragment> T fragment(MainActivity activity, Class<T> type) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments())
			if (type.isInstance(f))
				return (T) f;
		return null;
	}

	public static boolean shown(MainActivity activity, Class<? extends Fragment> type) {
		Fragment f = fragment(activity, type);
		return f != null && f.isAdded() && !f.isHidden();
	}

	/** Every view of the given type under root, in layout order. */
	@SuppressWarnings("unchecked")
	public static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root))
			found.add((T) root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				found.addAll(views(((ViewGroup) root).getChildAt(i), type));
		return found;
	}

	/** The urls the screen's web views were last told to load. */
	public static List<String> loadedUrls(Fragment screen) {
		List<String> urls = new ArrayList<String>();
		for (WebView wv : views(screen.getView(), WebView.class))
			urls.add(shadowOf(wv).getLastLoadedUrl());
		return urls;
	}
}
