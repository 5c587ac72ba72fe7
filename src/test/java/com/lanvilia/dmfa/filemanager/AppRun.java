package com.lanvilia.dmfa.filemanager;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

import com.lanvilia.dmfa.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.function.BooleanSupplier;

/**
 * Test support: starts the app as a user would (MainActivity under Robolectric) on a folder tree
 * under the download root, and waits for the model's background work.
 */
public class AppRun {

	public static File root() {
		return new File(Environment.getExternalStorageDirectory(), "dmfa_test_root");
	}

	/** Registers the file's duration with Robolectric's MediaPlayer stand-in. */
	public static File track(File f, int durationMs) {
		org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(RuntimeEnvironment.getApplication(), android.net.Uri.fromFile(f)), new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(durationMs, 0));
		return f;
	}

	/** Writes a file of the given size (sparse for big ones) and returns it. */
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

	/** Consent given and the download root pointed at root(), then MainActivity started and loaded. */
	public static MainActivity start() {
		root().mkdirs();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("pref_app_is_privacy_policy_accepted", true)
				.putBoolean("pref_navdrawer_is_user_learned_drawer_open", true)
				.putString("pref_download_root_download_folder", root().getAbsolutePath())
				.commit();
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// init() counts the open once the model has loaded; the preset downloads (P3) then open
		// the right drawer, which the user closes
		waitFor(() -> PreferenceManager.getDefaultSharedPreferences(activity).getInt("pref_app_open_count", 0) > 0);
		android.support.v4.widget.DrawerLayout drawers = (android.support.v4.widget.DrawerLayout) activity.findViewById(com.lanvilia.dmfa.R.id.activity_newmain_drawer_layout);
		drawers.closeDrawer(android.view.Gravity.START, false);
		drawers.closeDrawer(android.view.Gravity.END, false);
		idle();
		return activity;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until cond holds (background threads post to it), at most 10 s. */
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

	/** The action mode that the Files screen started for its selection. */
	public static android.support.v7.view.ActionMode actionMode(Object fileManager) {
		try {
			java.lang.reflect.Field f = fileManager.getClass().getDeclaredField("myActMode");
			f.setAccessible(true);
			return (android.support.v7.view.ActionMode) f.get(fileManager);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs a scan like leaving Files does and waits until it has been delivered. */
	public static void scan(final MainActivity activity) {
		final int[] seen = {0};
		java.util.Observer o = new java.util.Observer() {
			@Override
			public void update(java.util.Observable obs, Object data) {
				if (((com.lanvilia.dmfa.main.structs.ObserverData) data).mAction == com.lanvilia.dmfa.main.structs.LauncherModelActions.fileManagerHomePageDataUpdate)
					seen[0]++;
			}
		};
		activity.appModel.addObserver(o);
		activity.appModel.startFileDataCollection();
		waitFor(() -> seen[0] > 0);
		activity.appModel.deleteObserver(o);
	}
}
