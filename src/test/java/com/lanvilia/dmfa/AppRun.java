package com.lanvilia.dmfa;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.view.ActionMode;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lanvilia.dmfa.main.MainActivity;
import com.lanvilia.dmfa.main.structs.LauncherModelActions;
import com.lanvilia.dmfa.main.structs.ObserverData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;
import java.util.function.BooleanSupplier;

/**
 * Test support: starts the app as a user would (MainActivity under Robolectric), waits for the
 * model's background work on the main looper, finds screens and views, and prepares the device
 * (files under the download root, network, Play services).
 */
public class AppRun {

	public static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** MainActivity started and loaded (init() has counted this open); consent given unless asked not to. */
	public static ActivityController<MainActivity> start(boolean consent, Intent intent) {
		if (consent)
			prefs().edit().putBoolean("pref_app_is_privacy_policy_accepted", true).commit();
		final int opens = prefs().getInt("pref_app_open_count", 0);
		ActivityController<MainActivity> controller = intent == null ? Robolectric.buildActivity(MainActivity.class) : Robolectric.buildActivity(MainActivity.class, intent);
		controller.setup();
		waitFor(() -> prefs().getInt("pref_app_open_count", 0) > opens);
		return controller;
	}

	public static MainActivity start() {
		return start(true, null).get();
	}

	public static File root() {
		return new File(Environment.getExternalStorageDirectory(), "dmfa_test_root");
	}

	/** The download root pointed at root(), then MainActivity started with both drawers closed. */
	public static MainActivity startOnRoot() {
		root().mkdirs();
		prefs().edit().putBoolean("pref_navdrawer_is_user_learned_drawer_open", true)
				.putString("pref_download_root_download_folder", root().getAbsolutePath()).commit();
		MainActivity activity = start();
		// the preset downloads open the right drawer, which the user closes
		DrawerLayout drawers = (DrawerLayout) activity.findViewById(R.id.activity_newmain_drawer_layout);
		drawers.closeDrawer(Gravity.START, false);
		drawers.closeDrawer(Gravity.END, false);
		idle();
		return activity;
	}

	/** Writes a file of the given size under root() (sparse for big ones) and returns it. */
	public static File file(String relPath, long size) throws Exception {
		File f = new File(root(), relPath);
		f.getParentFile().mkdirs();
		if (size > 4096) {
			RandomAccessFile raf = new RandomAccessFile(f, "rw");
			raf.setLength(size);
			raf.close();
		} else {
			FileOutputStream out = new FileOutputStream(f);
			out.write(new byte[(int) size]);
			out.close();
		}
		return f;
	}

	/** Registers the file's duration with Robolectric's MediaPlayer stand-in. */
	public static File track(File f, int durationMs) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(f)), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
		return f;
	}

	/** Runs a scan like leaving Files does and waits until it has been delivered. */
	public static void scan(MainActivity activity) {
		final int[] seen = {0};
		Observer o = (obs, data) -> {
			if (((ObserverData) data).mAction == LauncherModelActions.fileManagerHomePageDataUpdate)
				seen[0]++;
		};
		activity.appModel.addObserver(o);
		activity.appModel.startFileDataCollection();
		waitFor(() -> seen[0] > 0);
		activity.appModel.deleteObserver(o);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until cond holds (background threads post to it), at most 20 s. */
	public static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			idle();
			if (cond.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Picks a left-drawer item, as the drawer does. */
	public static void nav(MainActivity activity, int position) {
		activity.sendToActivity(position, "onLeftNavigationDrawerItemSelected");
		idle();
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

	/** The first view of the given type under root, or null. */
	public static <T extends View> T find(View root, Class<T> type) {
		List<T> found = views(root, type);
		return found.isEmpty() ? null : found.get(0);
	}

	/** The urls the screen's web views were last told to load. */
	public static List<String> loadedUrls(Fragment screen) {
		List<String> urls = new ArrayList<String>();
		for (WebView wv : views(screen.getView(), WebView.class))
			urls.add(shadowOf(wv).getLastLoadedUrl());
		return urls;
	}

	/** The action mode that a list screen (Files, Downloads) started for its selection. */
	public static ActionMode actionMode(Object screen) {
		try {
			java.lang.reflect.Field f = screen.getClass().getDeclaredField("myActMode");
			f.setAccessible(true);
			return (ActionMode) f.get(screen);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The device then has Google Play services, so the Admob stand-ins are used. */
	public static void installPlayServices() {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.google.android.gms";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** Wifi and mobile networks both connected, or both disconnected. */
	public static void online(boolean up) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State state = up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		NetworkInfo.DetailedState detailed = up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, up, state));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_MOBILE, 0, up, state));
	}
}
