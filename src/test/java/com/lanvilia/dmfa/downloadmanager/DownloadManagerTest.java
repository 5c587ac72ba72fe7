/*
 * Drives the download manager through MainActivity started under Robolectric, against a
 * RangeServer that serves a fixed random body. setUp sets the download folder to AppRun.root() and
 * the part count to two before start(), so downloads begun through startDownload are split in two
 * unless a dialog sets another count. Tests pass DownloadStartData to the activity with
 * sendToActivity, click views or action-mode items, run the main looper with idle(), and poll
 * background work with waitFor. They then check files on disk, the headers the server recorded,
 * and the shared AD lists dItems and dsdCurrentItems.
 */
package com.lanvilia.dmfa.downloadmanager;

import static com.lanvilia.dmfa.AppRun.actionMode;
import static com.lanvilia.dmfa.AppRun.find;
import static com.lanvilia.dmfa.AppRun.fragment;
import static com.lanvilia.dmfa.AppRun.idle;
import static com.lanvilia.dmfa.AppRun.nav;
import static com.lanvilia.dmfa.AppRun.prefs;
import static com.lanvilia.dmfa.AppRun.start;
import static com.lanvilia.dmfa.AppRun.track;
import static com.lanvilia.dmfa.AppRun.views;
import static com.lanvilia.dmfa.AppRun.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.view.ActionMode;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvilia.dmfa.AppRun;
import com.lanvilia.dmfa.R;
import com.lanvilia.dmfa.browser.BrowserFragment;
import com.lanvilia.dmfa.downloadmanager.structs.DownloadStartData;
import com.lanvilia.dmfa.downloadmanager.structs.DownloadStatus;
import com.lanvilia.dmfa.filemanager.structs.FileTypes;
import com.lanvilia.dmfa.filemanager.tools.ZipUnpacker;
import com.lanvilia.dmfa.main.MainActivity;
import com.lanvilia.dmfa.main.structs.AD;
import com.lanvilia.dmfa.navigation.structs.NavigationDrawerSelectionTypes;
import com.sun.net.httpserver.Headers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Offers, the download dialog, the Downloads screen and finished files, from the app's start (MainActivity
 * under Robolectric) against an HTTP server on 127.0.0.1. The engine itself is DownloadItemTest.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

	/**
	 * The length is odd, so the two parts are unequal: with 200003 bytes the second part starts at
	 * byte 100001, which the resume check below relies on.
	 */
	static final byte[] BODY = new byte[200003];
	static {
		new Random(3).nextBytes(BODY);
	}

	RangeServer server;
	File root;
	MainActivity main;
	AD appData;

	@Before
	public void setUp() throws Exception {
		server = new RangeServer(BODY);
		root = AppRun.root();
		root.mkdirs();
		// The preferences are written with commit before start(), so the activity reads these
		// values when it starts. The part count is stored as a string.
		prefs().edit().putString("pref_download_root_download_folder", root.getAbsolutePath())
				.putString("pref_download_parallel_download_part_count", "2").commit();
		main = start();
		appData = main.appModel.appData;
	}

	@After
	public void tearDown() {
		server.http.stop(0);
	}

	DownloadItem startDownload(String name) {
		// The new item is taken as the last entry of dItems, which assumes that startNewDownload
		// appends it synchronously.
		DownloadStartData dsd = new DownloadStartData();
		dsd.url = server.url("/" + name);
		dsd.fileName = name;
		dsd.fileType = MainActivity.getFileTypeFromUrl(name);
		dsd.auth = ".";
		main.sendToActivity(dsd, "startNewDownload");
		return appData.dItems.get(appData.dItems.size() - 1);
	}

	DownloadManagerFragment openDownloads() {
		// Switches the navigation to Downloads and returns the fragment that is now attached,
		// failing the test if there is none.
		nav(main, NavigationDrawerSelectionTypes.main_downloads);
		DownloadManagerFragment dmf = fragment(main, DownloadManagerFragment.class);
		assertNotNull("no Downloads screen", dmf);
		return dmf;
	}

	/** Ticks the row's checkbox and picks an item of the action mode it opens. */
	void act(DownloadManagerFragment dmf, int row, int itemId) throws Exception {
		DownloadsLayout layout = (DownloadsLayout) ((LinearLayout) dmf.getView().findViewById(R.id.fileListView)).getChildAt(row);
		// a sole download stays selected after an action (select-all); a tap clears it first
		if (layout.checkBox.isChecked()) layout.checkBox.performClick();
		layout.checkBox.performClick();
		ActionMode mode = actionMode(dmf);
		assertNotNull("menu item " + itemId, mode.getMenu().findItem(itemId));
		// The fragment's handler is called directly with the menu item, and idle() then runs
		// whatever that action posted to the main looper.
		dmf.onMyFragmentActionItemClicked(mode, mode.getMenu().findItem(itemId));
		idle();
	}

	byte[] read(DownloadItem d) throws IOException {
		return Files.readAllBytes(new File(d.sdCardPath).toPath());
	}

	@Test
	public void anOfferInTheRightDrawerDownloadsWithItsHeaders() throws Exception {
		DownloadStartData dsd = new DownloadStartData();
		dsd.url = server.url("/clip.mp4");
		dsd.fileName = "clip.mp4";
		dsd.fileType = FileTypes.video;
		dsd.cookie = "c=1";
		dsd.userAgent = "Agent/2";
		dsd.referer = "http://page.example/";
		dsd.auth = "ann:pw";
		// Only offers the download in the right drawer. The row's Download button then starts it.
		main.sendToActivity(dsd, "showDownloadDialog");
		idle();
		View drawer = main.findViewById(R.id.downloads_drawer);
		DownloadStartDataLayout row = find(drawer, DownloadStartDataLayout.class);
		assertEquals("clip.mp4", ((TextView) row.findViewById(R.id.dsd_file_name)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.dsdActionCompat).getVisibility());
		row.findViewById(R.id.dsdActionDownload).performClick();
		// the drawer's animation starts the download when it ends
		Bitmap bitmap = Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888);
		// Each round advances the main looper by 100 ms and draws the window. The loop stops as
		// soon as an item appears and runs at most 30 rounds, which is 3 s of looper time.
		for (int i = 0; i < 30 && appData.dItems.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			main.getWindow().getDecorView().draw(new Canvas(bitmap));
		}
		assertEquals(1, appData.dItems.size());
		final DownloadItem d = appData.dItems.get(0);
		waitFor(d::isCompleted);
		assertArrayEquals(BODY, read(d));
		// With no folder given, the file lands in the configured root under the offer's file name.
		assertEquals(new File(root, "clip.mp4").getAbsolutePath(), d.sdCardPath);
		for (Headers h : server.requests) {
			assertEquals("c=1", h.getFirst("Cookie"));
			assertEquals("Agent/2", h.getFirst("User-Agent"));
			assertEquals("http://page.example/", h.getFirst("Referer"));
			assertEquals("Basic YW5uOnB3", h.getFirst("Authorization"));
		}
		// Once the download has started, the offer is no longer listed among the current offers.
		assertFalse(appData.dsdCurrentItems.contains(dsd));
	}

	@Test
	public void downloadsAndOffersSurviveARestartOfTheApp() throws Exception {
		// A controller is kept here, unlike with start(), so that the activity can be paused as it
		// would be before its process ends.
		org.robolectric.android.controller.ActivityController<MainActivity> running = AppRun.start(true, null);
		main = running.get();
		DownloadStartData offer = new DownloadStartData();
		offer.url = server.url("/later.zip");
		offer.fileName = "later.zip";
		offer.fileType = FileTypes.zip;
		offer.auth = ".";
		main.sendToActivity(offer, "showDownloadDialog");
		idle();
		final DownloadItem item = startDownload("kept.bin");
		waitFor(() -> item.getStatus() == DownloadStatus.finished);
		// The offer is left pending and the download has finished. Both must come back from the
		// stored state.
		running.pause();
		// a new process: the app data and the model are read again from the stored prefs
		java.lang.reflect.Field instance = AD.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Clearing the static instance makes the next start() build a new AD, which it can only
		// fill from what was stored.
		instance.set(null, null);
		final AD restarted = start().appModel.appData;
		waitFor(() -> !restarted.dItems.isEmpty());
		assertEquals(item.sdCardPath, restarted.dItems.get(0).sdCardPath);
		assertEquals(DownloadStatus.finished, restarted.dItems.get(0).getStatus());
		// Offers are compared by URL because the restored offer is a new object.
		assertTrue(restarted.dsdCurrentItems.stream().anyMatch(d -> offer.url.equals(d.url)));
	}

	@Test
	public void theDialogStartsADownloadWithPartsAndLogin() throws Exception {
		Intent i = new Intent(main, DownloadFileDialog.class);
		i.putExtra("startNewDownload", "true");
		i.putExtra("fromApp", "true");
		i.putExtra("auth", ".");
		DownloadFileDialog dialog = Robolectric.buildActivity(DownloadFileDialog.class, i).setup().get();
		((EditText) dialog.findViewById(R.id.txt_download_url)).setText(server.url("/song.mp3"));
		dialog.findViewById(R.id.row_part_picker).performClick();
		// After one click on the part picker, the field must read 4 instead of the configured 2,
		// and that count is checked on the finished item below.
		assertEquals("4", ((TextView) dialog.findViewById(R.id.controller_part)).getText().toString());
		assertEquals(root.getAbsolutePath(), ((TextView) dialog.findViewById(R.id.lbl_controller_folder_path)).getText().toString());
		dialog.findViewById(R.id.row_authorization_prefs).performClick();
		((EditText) dialog.findViewById(R.id.controller_username)).setText("bob");
		((EditText) dialog.findViewById(R.id.controller_password)).setText("pw");
		dialog.findViewById(R.id.controller_authentication_ok).performClick();
		dialog.findViewById(R.id.row_controller_prop_auto_open_after_download).performClick();
		// The auto-open switch writes straight through to the app preferences.
		assertTrue(appData.appPrefs.getBoolean("pref_download_dialog_auto_open", false));
		dialog.findViewById(R.id.controller_download).performClick();
		// The dialog does not start the download itself. It returns its choices as a result intent
		// with type download and the entered login.
		Intent result = shadowOf(dialog).getResultIntent();
		assertEquals("download", result.getStringExtra("type"));
		assertEquals("bob:pw", result.getStringExtra("auth"));

		// The result is handed to the browser fragment as if the dialog had returned to it, and
		// the download starts from there.
		fragment(main, BrowserFragment.class).onActivityResult(10004, Activity.RESULT_OK, result);
		final DownloadItem d = appData.dItems.get(0);
		waitFor(d::isCompleted);
		assertEquals(4, d.downloadedSizes.length);
		assertArrayEquals(BODY, read(d));
		// The first request, which is the size probe, must carry the Basic form of the login
		// entered in the dialog.
		assertEquals("Basic Ym9iOnB3", server.requests.get(0).getFirst("Authorization"));
	}

	@Test
	public void storedCookiesGoOnlyToTheAppAndANewDownloadFromOutsideIsNamedByItsUrl() {
		String url = server.url("/song.mp3");
		// A cookie stored for the URL must be attached only when the dialog is called from this
		// app's own package.
		CookieManager.getInstance().setCookie(url, "sid=kept");
		for (String caller : new String[] {"com.other.app", main.getPackageName()}) {
			Intent i = new Intent(main, DownloadFileDialog.class);
			i.setData(Uri.parse(url));
			i.putExtra("fromApp", "true");
			ActivityController<DownloadFileDialog> c = Robolectric.buildActivity(DownloadFileDialog.class, i);
			shadowOf(c.get()).setCallingPackage(caller);
			DownloadFileDialog dialog = c.setup().get();
			dialog.findViewById(R.id.controller_download).performClick();
			String cookie = shadowOf(dialog).getResultIntent().getStringExtra("cookie");
			// The message is the caller. The expected value is true only for the app's own
			// package, and a null cookie counts as not attached.
			assertEquals(caller, caller.equals(main.getPackageName()), cookie != null && cookie.contains("sid=kept"));
		}

		// the blank form, opened without the app's flag, hands MainActivity a name from the URL
		Intent i = new Intent(main, DownloadFileDialog.class);
		i.putExtra("startNewDownload", "true");
		DownloadFileDialog dialog = Robolectric.buildActivity(DownloadFileDialog.class, i).setup().get();
		((EditText) dialog.findViewById(R.id.txt_download_url)).setText(url);
		dialog.findViewById(R.id.controller_download).performClick();
		// The file name comes from the last segment of the URL path.
		assertEquals("song.mp3", shadowOf(dialog).getNextStartedActivity().getStringExtra("fileName"));
	}

	/** Offers url in the right drawer while Home shows, opens Advanced and clicks a button of the dialog, whose result goes back to the app. */
	void advanced(String url, int button) {
		nav(main, NavigationDrawerSelectionTypes.main_home_page);
		DownloadStartData dsd = new DownloadStartData();
		dsd.url = url;
		dsd.fileName = "clip.mp4";
		dsd.auth = ".";
		main.sendToActivity(dsd, "showDownloadDialog");
		idle();
		for (DownloadStartDataLayout row : views(main.findViewById(R.id.downloads_drawer), DownloadStartDataLayout.class))
			if (row.findViewById(R.id.dsdActionAdvanced).getTag() == dsd) row.findViewById(R.id.dsdActionAdvanced).performClick();
		// The activity request captured here is used both to build the dialog and, through
		// receiveResult, to deliver the dialog's result back to the activity under the same
		// intent.
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		DownloadFileDialog dialog = Robolectric.buildActivity(DownloadFileDialog.class, request.intent).setup().get();
		dialog.findViewById(button).performClick();
		shadowOf(main).receiveResult(request.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		idle();
	}

	@Test
	public void searchAndBrowseFromTheDialogShowTheBrowserAndLoadThere() {
		// The search button must show the browser and load a search page built from the offered
		// address.
		advanced("https://www.youtube.com/watch?v=abc", R.id.controller_search);
		BrowserFragment browser = fragment(main, BrowserFragment.class);
		assertTrue(AppRun.shown(main, BrowserFragment.class));
		assertTrue(AppRun.loadedUrls(browser).contains("http://www.dailymotion.com/search/YouTube"));

		// Browse loads the offered address itself in the same browser fragment.
		advanced("http://page.example/video", R.id.controller_browse);
		assertTrue(AppRun.shown(main, BrowserFragment.class));
		assertTrue(AppRun.loadedUrls(browser).contains("http://page.example/video"));
	}

	@Test
	public void theDownloadsScreenShowsProgressAndTheGauge() throws Exception {
		// The server is held while the screen is checked, and the test waits until at least 20000
		// bytes have arrived, so there is progress to show.
		server.hold = true;
		DownloadManagerFragment dmf = openDownloads();
		final DownloadItem d = startDownload("movie.mp4");
		waitFor(() -> d.getTotalDownloadSize() > 20000);
		// Refreshes the rows from the current item state so that the progress text is up to date.
		dmf.downloadDetailsCheck();
		DownloadsLayout row = (DownloadsLayout) ((LinearLayout) dmf.getView().findViewById(R.id.fileListView)).getChildAt(0);
		String text = ((TextView) row.findViewById(R.id.dload_item_progress)).getText().toString();
		assertTrue(text, text.contains("%"));
		// the single running download opens its details with the gauge
		DownloadHeader header = find(dmf.getView(), DownloadHeader.class);
		assertNotNull(header);
		d.stopDownload();
		server.hold = false;

		// the gauge's speed: 15 KB more within one 0.15 s interval is 800 Kbps
		final long[] size = {0};
		// This item's size is controlled by the test, so the gauge sees exactly one jump of 15360
		// bytes.
		DownloadItem fake = new DownloadItem(null) {
			@Override
			public synchronized long getTotalDownloadSize() {
				return size[0];
			}
		};
		appData.dItems.add(fake);
		DownloadHeader gauge = new DownloadHeader(main);
		gauge.appData = appData;
		// The gauge reads its item from appData by index, so dIndex points at the item added last.
		gauge.dIndex = appData.dItems.size() - 1;
		gauge.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		gauge.layout(0, 0, 300, 300);
		Canvas canvas = new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
		// Three draws 160 ms apart, each more than the 0.15 s interval: the first starts timing,
		// the second records no growth, and the third sees 15360 bytes. 15360 B / 0.15 s = 102400
		// B/s, and × 8 / 1024 = 800.
		gauge.draw(canvas);
		Thread.sleep(160);
		gauge.draw(canvas);
		size[0] = 15360;
		Thread.sleep(160);
		gauge.draw(canvas);
		// The assertion reads the slot at index 24 of speedNumbers, with a tolerance of 1.
		assertEquals(800f, gauge.speedNumbers[24], 1f);
	}

	@Test
	public void pauseResumeRestartRemoveAndDelete() throws Exception {
		server.hold = true;
		DownloadManagerFragment dmf = openDownloads();
		final DownloadItem d = startDownload("a.bin");
		waitFor(() -> d.getTotalDownloadSize() > 20000);
		// After action item 304 the download must report paused.
		act(dmf, 0, 304);
		assertTrue(d.isPaused());
		// Waits before reading the size so that bytes still in flight are counted in kept.
		Thread.sleep(150);
		long kept = d.getTotalDownloadSize();
		server.requests.clear();
		server.hold = false;
		// Action item 303 continues the paused download once the server is released.
		act(dmf, 0, 303);
		waitFor(d::isCompleted);
		assertArrayEquals(BODY, read(d));
		// resumed: no part asked for its first byte again
		for (Headers h : server.requests) assertFalse(h.getFirst("Range"), h.getFirst("Range").matches("bytes=(0|100001)-.*"));
		assertTrue(kept > 0);

		server.requests.clear();
		// After action item 305 the first request is the probe at byte zero again, and the whole
		// file is fetched once more.
		act(dmf, 0, 305);
		waitFor(d::isCompleted);
		assertEquals("bytes=0-0", server.requests.get(0).getFirst("Range"));
		assertArrayEquals(BODY, read(d));

		final DownloadItem second = startDownload("b.bin");
		waitFor(second::isCompleted);
		// The rows are rebuilt so that the new item has a row before it is acted on.
		dmf.adaptDownloadLayouts();
		act(dmf, 0, 319);
		assertEquals(1, appData.dItems.size());
		assertTrue(new File(d.sdCardPath).exists());
		// Action item 319 drops the first entry from the list but leaves its file on disk, and the
		// remaining item is renumbered to index 0.
		assertEquals(0, second.dindex);

		act(dmf, 0, 320);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Action item 320 only asks for confirmation, so the file stays on disk until the positive
		// button is pressed.
		assertTrue(new File(second.sdCardPath).exists());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(new File(second.sdCardPath).exists());
		assertTrue(appData.dItems.isEmpty());
	}

	@Test
	public void aFinishedDownloadToastsSoundsNotifiesAndAutoOpens() throws Exception {
		appData.appPrefs.edit().putBoolean("pref_download_is_completed_sound_enabled", true).putBoolean("pref_download_dialog_auto_open", true).commit();
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				// Giving every data source a 60000 ms duration lets the shadow player prepare and
				// start.
				return new ShadowMediaPlayer.MediaInfo(60000, 0);
			}
		});
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Records each MediaPlayer that is created, so the test can check that exactly one sound
		// played.
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(player);
			}
		});
		openDownloads();
		final DownloadItem d = startDownload("photo.zip");
		// The wait also requires the stored count of downloaded items to reach 1, because that is
		// written after completion.
		waitFor(() -> d.isCompleted() && appData.appPrefs.getInt("pref_download_downloaded_item_count", 0) == 1);
		idle();
		assertEquals("photo.zip", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.download_finished_toast_header)).getText().toString());
		assertEquals(1, players.size());
		assertEquals(ShadowMediaPlayer.State.STARTED, ((ShadowMediaPlayer) Shadow.extract(players.get(0))).getState());
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("photo.zip", shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence("android.title").toString());
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		while (opened != null && !Intent.ACTION_VIEW.equals(opened.getAction())) opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(d.sdCardPath, opened.getData().getPath());
	}

	@Test
	public void finishedFilesOpenShareRenameZipUnzipAndPlaylist() throws Exception {
		DownloadManagerFragment dmf = openDownloads();
		final DownloadItem d = startDownload("tune.mp3");
		waitFor(d::isCompleted);
		dmf.adaptDownloadLayouts();
		act(dmf, 0, 307);
		// Action items 307 and 311 must start a view intent and a send intent.
		assertEquals(Intent.ACTION_VIEW, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
		act(dmf, 0, 311);
		assertEquals(Intent.ACTION_SEND, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
		act(dmf, 0, 316);
		// Action item 316 writes tune.zip next to the file in the background and shows a toast
		// when done, so the wait needs both.
		waitFor(() -> new File(root, "tune.zip").exists() && ShadowToast.shownToastCount() > 0);
		act(dmf, 0, 318);
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		find(rename.getWindow().getDecorView(), EditText.class).setText("renamed.mp3");
		rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Renaming updates both the item's file name and the file on disk.
		assertEquals("renamed.mp3", d.fileName);
		assertTrue(new File(root, "renamed.mp3").exists());
		// add to playlist hands over to the Music screen, which plays it (the MediaPlayer stand-in
		// given its duration: a file the player cannot load is dropped from the playlist)
		track(new File(d.sdCardPath), 60000);
		act(dmf, 0, 321);
		assertTrue(fragment(main, com.lanvilia.dmfa.musicplayer.MusicPlayerFragment.class).isVisible());
		// The playlist position must point at the renamed file.
		assertEquals(d.sdCardPath, appData.playlist.get(appData.playListPos).filePath);

		// unzip into a sibling folder, refusing an entry that leaves it
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zos = new ZipOutputStream(bytes);
		zos.putNextEntry(new ZipEntry("in/a.txt"));
		zos.write("hello".getBytes());
		// This entry's path climbs out of the target folder and must not be written under root.
		zos.putNextEntry(new ZipEntry("../evil.txt"));
		zos.write("x".getBytes());
		zos.close();
		File zip = new File(root, "pack.zip");
		Files.write(zip.toPath(), bytes.toByteArray());
		new ZipUnpacker(main).executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, zip.getAbsolutePath());
		// Unpacking pack.zip creates a sibling folder named after the archive without its
		// extension.
		waitFor(() -> new File(root, "pack/in/a.txt").exists());
		assertFalse(new File(root, "evil.txt").exists());
		new ZipUnpacker(main).executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, new File(root, "tune.zip").getAbsolutePath());
		// tune.zip was made before the rename, so it still holds tune.mp3. Comparing the length
		// first avoids reading a file that is still being written.
		waitFor(() -> new File(root, "tune/tune.mp3").length() == BODY.length);
		assertArrayEquals(BODY, Files.readAllBytes(new File(root, "tune/tune.mp3").toPath()));
	}
}
