/*
 * Robolectric tests drive the Files screen over a fixed tree that setUp writes under AppRun's root
 * before each test: two images, a video, three mp3 tracks, documents, an apk, a zip and a nested
 * folder. The app is then started, taken to the files entry and scanned, so every test begins on
 * the home view with its category lists filled. The private helpers click views, tick row
 * checkboxes, fire action items and press the positive button of the latest dialog, and each one
 * ends with idle() so the main looper settles before the asserts. Steps that start background work
 * are polled with waitFor instead.
 */
package com.lanvilia.dmfa.filemanager;

import static com.lanvilia.dmfa.AppRun.file;
import static com.lanvilia.dmfa.AppRun.idle;
import static com.lanvilia.dmfa.AppRun.nav;
import static com.lanvilia.dmfa.AppRun.root;
import static com.lanvilia.dmfa.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvilia.dmfa.AppRun;
import com.lanvilia.dmfa.R;
import com.lanvilia.dmfa.main.MainActivity;
import com.lanvilia.dmfa.navigation.structs.NavigationDrawerSelectionTypes;
import com.lanvilia.dmfa.videoplayer.FullscreenVideoPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * The Files screen on a folder tree under the download root, reached from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {

	/**
	 * The fragment is reached through AppRun after navigation, and tests read its rootView,
	 * appData, currentFiles and searchFileText directly.
	 */
	MainActivity activity;
	FileManagerFragment fm;

	@Before
	public void setUp() throws Exception {
		File png = new File(root(), "pics/a_photo.png");
		png.getParentFile().mkdirs();
		// The photo is written as a real 300x200 PNG so that imageRowGetsItsThumbnail has pixels
		// to decode, while b_photo.jpg is only bytes of the given length.
		ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", png);
		file("pics/b_photo.jpg", 2000);
		file("movies/clip.mp4", 3 * 1024 * 1024);
		// All three tracks go through AppRun.track, and homeShowsCategorySizesAndRecentFiles
		// expects all three in audioFiles, the 1 KB one included.
		AppRun.track(file("music/song1.mp3", 2 * 1024 * 1024), 3000);
		AppRun.track(file("music/song2.mp3", 2 * 1024 * 1024), 3000);
		AppRun.track(file("music/short.mp3", 1024), 3000);
		file("docs/report.pdf", 3000);
		file("docs/notes.txt", 100);
		file("deep/inner/needle_file.txt", 10);
		file("app.apk", 5000);
		// The archive holds a single entry, inside.txt, and the unzip step later waits for that
		// name to appear anywhere under the root.
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(new File(root(), "archive.zip")));
		zos.putNextEntry(new ZipEntry("inside.txt"));
		zos.write("hello".getBytes());
		zos.closeEntry();
		zos.close();

		// The order matters: start the app, navigate, look up the fragment, then scan, because the
		// category counts asserted later come from that scan.
		activity = AppRun.startOnRoot();
		nav(activity, NavigationDrawerSelectionTypes.main_files);
		fm = AppRun.fragment(activity, FileManagerFragment.class);
		AppRun.scan(activity);
	}

	/**
	 * The rows container is looked up again on every call, since each new listing may rebuild it.
	 */
	private LinearLayout rows() {
		return (LinearLayout) fm.rootView.findViewById(R.id.dfiles);
	}

	/**
	 * Rows are matched by the last segment of their path and the first match wins. A missing name
	 * throws AssertionError, so the test fails with the name it was looking for.
	 */
	private FilesLayout row(String name) {
		for (int i = 0; i < rows().getChildCount(); i++) {
			FilesLayout row = (FilesLayout) rows().getChildAt(i);
			if (new File(row.absolutePath).getName().equals(name))
				return row;
		}
		throw new AssertionError("no row " + name);
	}

	private void click(int id) {
		fm.rootView.findViewById(id).performClick();
		idle();
	}

	/**
	 * Each name's checkbox is clicked once. Clicking a row that is already ticked unticks it,
	 * which is why clear() runs before a new selection is made.
	 */
	private void select(String... names) {
		for (String name : names)
			row(name).checkBox.performClick();
		idle();
	}

	/**
	 * Only ticked rows are clicked, so rows that are not selected stay as they are.
	 */
	private void clear() {
		for (int i = 0; i < rows().getChildCount(); i++)
			if (((FilesLayout) rows().getChildAt(i)).checkBox.isChecked())
				((FilesLayout) rows().getChildAt(i)).checkBox.performClick();
		idle();
	}

	/**
	 * The fragment's action-item handler is called directly with a RoboMenuItem, and
	 * AppRun.actionMode supplies the mode. No menu is inflated on this path.
	 */
	private void action(int id) {
		fm.onMyFragmentActionItemClicked(AppRun.actionMode(fm), new RoboMenuItem(id));
		idle();
	}

	/**
	 * This takes the most recently shown AlertDialog, so it must follow straight after the step
	 * that opened the dialog.
	 */
	private void confirm() {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * The search is depth-first and tests each entry's name before going into it. It returns the
	 * first match or null, and a folder whose listFiles gives null is passed over.
	 */
	private static File find(File dir, String name) {
		File[] files = dir.listFiles();
		if (files != null)
			for (File f : files) {
				if (f.getName().equals(name))
					return f;
				File inner = f.isDirectory() ? find(f, name) : null;
				if (inner != null)
					return inner;
			}
		return null;
	}

	/**
	 * Worked numbers: audio is 2 MB + 2 MB + 1 KB, which shows as "4.00MB". The three documents
	 * are report.pdf, notes.txt and deep/inner/needle_file.txt.
	 */
	@Test
	public void homeShowsCategorySizesAndRecentFiles() {
		assertEquals(2, fm.appData.imageFiles.size());
		assertEquals(1, fm.appData.videoFiles.size());
		assertEquals(3, fm.appData.audioFiles.size());
		assertEquals(3, fm.appData.documentFiles.size());
		assertEquals(1, fm.appData.apkFiles.size());
		assertEquals(1, fm.appData.zipFiles.size());
		assertEquals(3 * 1024 * 1024, fm.appData.videoFilesSize);
		assertEquals("3.00MB", ((TextView) fm.rootView.findViewById(R.id.filesFileManagerVideosSize)).getText().toString());
		assertEquals("4.00MB", ((TextView) fm.rootView.findViewById(R.id.filesFileManagerAudioSize)).getText().toString());
		assertTrue(((LinearLayout) fm.rootView.findViewById(R.id.recent_files_layout)).getChildCount() > 0);
	}

	/**
	 * The listing is expected to put folders first, with "deep" as the first row. pics holds two
	 * files. The path text goes back to the root listing, and back leaves the listing for the home
	 * layout.
	 */
	@Test
	public void deviceStorageEntersFolderAndGoesUp() {
		click(R.id.filesFileManagerDeviceStorage);
		assertTrue(((FilesLayout) rows().getChildAt(0)).isDirectory);
		assertEquals("deep", new File(((FilesLayout) rows().getChildAt(0)).absolutePath).getName());
		int rootRows = rows().getChildCount();
		row("pics").rootView.performClick();
		idle();
		assertEquals(" / pics", ((TextView) fm.rootView.findViewById(R.id.File_Line1_current)).getText().toString());
		assertEquals(2, rows().getChildCount());
		click(R.id.folderPathTextId);
		assertEquals(rootRows, rows().getChildCount());
		activity.onBackPressed();
		idle();
		assertEquals(View.VISIBLE, fm.rootView.findViewById(R.id.fileManagerFSHomeLayout).getVisibility());
	}

	/**
	 * The 31 extra images make 33 in all: the first page shows 30 rows, and scrolling to the
	 * bottom adds the other 3.
	 */
	@Test
	public void categoriesListTheirFiles() throws Exception {
		click(R.id.filesFileManagerImages);
		assertEquals(2, rows().getChildCount());
		click(R.id.filesFileManagerDocuments);
		assertEquals(3, rows().getChildCount());
		click(R.id.filesFileManagerApk);
		assertEquals("app.apk", new File(((FilesLayout) rows().getChildAt(0)).absolutePath).getName());
		// pages of 30: scrolling to the bottom adds the next page
		for (int i = 0; i < 31; i++)
			file("pics/many/p" + i + ".jpg", 100);
		AppRun.scan(activity);
		click(R.id.filesFileManagerImages);
		assertEquals(30, rows().getChildCount());
		fm.rootView.findViewById(R.id.scrollingLayoutId).scrollTo(0, 100000);
		idle();
		assertEquals(33, rows().getChildCount());
	}

	/**
	 * A document row opens an ACTION_VIEW intent typed by its extension. Action 406 on a selected
	 * video starts the app's player, with the absolute path in the videoPath extra.
	 */
	@Test
	public void opensByTypeAndVideoInTheInAppPlayer() {
		click(R.id.filesFileManagerDocuments);
		row("report.pdf").rootView.performClick();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());

		click(R.id.filesFileManagerVideos);
		select("clip.mp4");
		action(406);
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(FullscreenVideoPlayer.class.getName(), play.getComponent().getClassName());
		assertEquals(new File(root(), "movies/clip.mp4").getAbsolutePath(), play.getStringExtra("videoPath"));
	}

	/**
	 * Every step runs on the same tree and depends on the earlier ones. Deleted folders must be
	 * gone before the next selection, and the renamed apk is the file zipped later. The zip is
	 * named after the first selected entry (renamed.zip). Unzipping is checked by searching the
	 * whole root for inside.txt.
	 */
	@Test
	public void deleteRenameZipUnzipShareAndPlaylist() throws Exception {
		file("README", 10);
		click(R.id.filesFileManagerDeviceStorage);
		select("deep");
		action(419);
		confirm();
		assertFalse(new File(root(), "deep").exists());
		select("pics", "docs");
		action(417);
		confirm();
		assertFalse(new File(root(), "pics").exists() || new File(root(), "docs").exists());

		select("app.apk");
		action(416);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("renamed.apk");
		confirm();
		assertTrue(new File(root(), "renamed.apk").exists());
		assertFalse(new File(root(), "app.apk").exists());

		// a file of no known type goes out as file/*
		select("README", "archive.zip");
		action(409);
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
		assertEquals("file/*", share.getType());
		ArrayList<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		// The first stream is README, the first name selected.
		assertEquals(Uri.fromFile(new File(root(), "README")), streams.get(0));
		clear();
		select("renamed.apk", "archive.zip");
		action(414);
		waitFor(() -> new File(root(), "renamed.zip").exists());
		clear();

		select("archive.zip");
		action(415);
		waitFor(() -> find(root(), "inside.txt") != null);

		// Back returns to home so that the audio category can be opened. The selected track ends
		// up at index 0 of the playlist.
		activity.onBackPressed();
		idle();
		click(R.id.filesFileManagerAudio);
		select("song1.mp3");
		action(418);
		assertEquals(new File(root(), "music/song1.mp3").getAbsolutePath(), fm.appData.playlist.get(0).filePath);
	}

	/**
	 * The anonymous File has the real path of "deep" but answers null to both listFiles overloads.
	 * File equality compares paths, so indexOf finds the real entry and set puts the locked copy
	 * in its place.
	 */
	@Test
	public void aFolderThatCannotBeListedStopsNeitherZipNorDelete() throws Exception {
		// tests run as root, whom no permission keeps from listing a folder: this one answers as an
		// unreadable folder does
		File locked = new File(root(), "deep") {
			@Override
			public File[] listFiles() {
				return null;
			}

			@Override
			public File[] listFiles(FilenameFilter filter) {
				return null;
			}
		};
		click(R.id.filesFileManagerDeviceStorage);
		select("deep");
		fm.currentFiles.set(fm.currentFiles.indexOf(locked), locked);
		action(421);
		waitFor(() -> new File(root(), "deep.zip").exists());
		// The locked copy is put in again before the second action, since the listing may have
		// been rebuilt after the first one. After confirming, the inner file is still on disk,
		// because its folder reports no children.
		fm.currentFiles.set(fm.currentFiles.indexOf(locked), locked);
		action(419);
		confirm();
		assertTrue(new File(root(), "deep/inner/needle_file.txt").exists());
	}

	/**
	 * Entries must keep the folder name as a prefix. The poll returns false while the zip is
	 * missing or cannot yet be read, for example when it is half written, and tries again.
	 */
	@Test
	public void zippedFolderKeepsItsStructure() throws Exception {
		click(R.id.filesFileManagerDeviceStorage);
		select("pics");
		action(421);
		waitFor(() -> {
			try {
				ZipFile z = new ZipFile(new File(root(), "pics.zip"));
				boolean ok = z.getEntry("pics/a_photo.png") != null && z.getEntry("pics/b_photo.jpg") != null;
				z.close();
				return ok;
			} catch (Exception e) {
				return false;
			}
		});
	}

	/**
	 * invalidateOptionsMenu plus idle makes the fragment create searchFileText. "mus" matches only
	 * the music folder, so exactly one suggestion is expected. A bare ListView wraps the adapter
	 * so that the click listener has a parent to be called with.
	 */
	@Test
	public void searchFindsFileInSubFolder() {
		click(R.id.filesFileManagerDeviceStorage);
		activity.invalidateOptionsMenu();
		idle();
		// the typed text narrows the suggestions, and a picked folder is listed
		fm.searchFileText.setText("mus");
		ListView popup = new ListView(activity);
		popup.setAdapter(fm.searchFileText.getAdapter());
		waitFor(() -> popup.getCount() == 1);
		fm.searchFileText.getOnItemClickListener().onItemClick(popup, null, 0, 0);
		idle();
		assertEquals(" / music", ((TextView) fm.rootView.findViewById(R.id.File_Line1_current)).getText().toString());
		click(R.id.folderPathTextId);
		assertNotNull(fm.searchFileText);
		// The upper-case query still finds needle_file.txt two folders down. The poll waits for
		// both the single row and the progress bar to be gone.
		fm.searchFileText.setText("NEEDLE");
		fm.searchFileText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> rows().getChildCount() == 1 && fm.rootView.findViewById(R.id.progressBarLoaderId).getVisibility() == View.GONE);
		assertEquals(new File(root(), "deep/inner/needle_file.txt").getAbsolutePath(), ((FilesLayout) rows().getChildAt(0)).absolutePath);
	}

	/**
	 * "photo" matches a_photo.png and b_photo.jpg, giving two rows. The results replace the home
	 * layout, and back brings home back.
	 */
	@Test
	public void searchFromHomeShowsItsResults() {
		activity.invalidateOptionsMenu();
		idle();
		fm.searchFileText.setText("photo");
		fm.searchFileText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> rows().getChildCount() == 2 && fm.rootView.findViewById(R.id.progressBarLoaderId).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, fm.rootView.findViewById(R.id.fileManagerFSFilesLayout).getVisibility());
		assertEquals(View.GONE, fm.rootView.findViewById(R.id.fileManagerFSHomeLayout).getVisibility());
		activity.onBackPressed();
		idle();
		assertEquals(View.VISIBLE, fm.rootView.findViewById(R.id.fileManagerFSHomeLayout).getVisibility());
	}

	@Test
	public void searchFromACategoryKeepsItsListAndAddsHitsOnTheUiThread() throws Exception {
		click(R.id.filesFileManagerImages);
		activity.invalidateOptionsMenu();
		idle();
		fm.searchFileText.setText("needle");
		fm.searchFileText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The pause lets the search thread finish its walk. currentFiles is still empty
		// afterwards, so only the UI thread fills it, and the image category's own list stays at
		// 2.
		Thread.sleep(500);
		// the search thread has walked the tree; the list the rows index is left to the UI thread
		assertEquals(0, fm.currentFiles.size());
		waitFor(() -> rows().getChildCount() == 1 && fm.rootView.findViewById(R.id.progressBarLoaderId).getVisibility() == View.GONE);
		assertEquals(1, fm.currentFiles.size());
		assertEquals(2, fm.appData.imageFiles.size());
		activity.onBackPressed();
		idle();
		click(R.id.filesFileManagerImages);
		assertEquals(2, rows().getChildCount());
	}

	/**
	 * The name holds brackets and angle brackets, and the query "(1" is matched as plain text.
	 * Calling performFiltering alone leaves the count at 0, and only filter() publishes the one
	 * match. The row then shows the name exactly as typed.
	 */
	@Test
	public void suggestionsChangeOnTheUiThreadAndShowNamesAsTyped() {
		ArrayList<File> files = new ArrayList<File>();
		files.add(new File(root(), "a(1)<b>.txt"));
		SuggestFileSearchAdapter adapter = new SuggestFileSearchAdapter(activity, R.layout.list_search_item, files);
		adapter.searchedTxt = "(1";
		// the part that Android runs on the filter's worker thread (Robolectric's filter runs both
		// parts at once) leaves the list that the UI thread reads to the result's publishing
		ReflectionHelpers.callInstanceMethod(adapter.getFilter(), "performFiltering", ReflectionHelpers.ClassParameter.from(CharSequence.class, adapter.searchedTxt));
		assertEquals(0, adapter.getCount());
		adapter.getFilter().filter(adapter.searchedTxt);
		assertEquals(1, adapter.getCount());
		View row = adapter.getView(0, null, new LinearLayout(activity));
		assertEquals("a(1)<b>.txt", ((TextView) row.findViewById(R.id.username)).getText().toString());
	}

	/**
	 * The poll waits until the row icon's bitmap width changes from 48. The thumbnail is then
	 * cached under folderPathImageThumbs, named by FilesLayout.getPathHash of the absolute path
	 * and the image type, plus ".png".
	 */
	@Test
	public void imageRowGetsItsThumbnail() {
		click(R.id.filesFileManagerDeviceStorage);
		row("pics").rootView.performClick();
		idle();
		final ImageView icon = (ImageView) row("a_photo.png").findViewById(R.id.type);
		waitFor(() -> ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() != 48);
		assertTrue(new File(fm.appData.folderPathImageThumbs, FilesLayout.getPathHash(new File(root(), "pics/a_photo.png").getAbsolutePath(), com.lanvilia.dmfa.filemanager.structs.FileTypes.image) + ".png").exists());
	}
}
