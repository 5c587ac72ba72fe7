/*
 * Robolectric tests of FolderPickDialog over folders made under AppRun's root: it lists only
 * folders, opens a folder when its row is clicked, and when a row's checkbox is ticked it saves
 * that folder as the download root, returns RESULT_OK and finishes. The second test reaches the
 * picker from the intent started by DownloadFileDialog for a shared link, with no MainActivity
 * running.
 */
package com.lanvilia.dmfa.filemanager;

import static com.lanvilia.dmfa.AppRun.idle;
import static com.lanvilia.dmfa.AppRun.root;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;

import com.lanvilia.dmfa.AppRun;
import com.lanvilia.dmfa.R;
import com.lanvilia.dmfa.downloadmanager.DownloadFileDialog;
import com.lanvilia.dmfa.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The folder picker shows the folders of the download root and saves the chosen one.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderPickDialogTest {

	@Test
	public void showsFoldersAndSavesTheChosenRoot() throws Exception {
		// Two folders and one plain file are made, and the picker is expected to show exactly two
		// rows, the folders only.
		new File(root(), "alpha").mkdirs();
		new File(root(), "beta/inner").mkdirs();
		AppRun.file("plain.txt", 10);
		MainActivity main = AppRun.startOnRoot();

		FolderPickDialog pick = Robolectric.buildActivity(FolderPickDialog.class).setup().get();
		idle();
		assertEquals(View.VISIBLE, pick.findViewById(R.id.files_main_layout).getVisibility());
		assertEquals(View.GONE, pick.findViewById(R.id.files_scanning_progress_layout).getVisibility());
		LinearLayout rows = (LinearLayout) pick.findViewById(R.id.files_scroll_view_layout);
		assertEquals(2, rows.getChildCount());

		// Row order is not relied on: if the first row is not beta, the second one is used.
		FilesLayout beta = (FilesLayout) rows.getChildAt(0);
		if (!beta.absolutePath.endsWith("/beta"))
			beta = (FilesLayout) rows.getChildAt(1);
		// Opening beta lists its single subfolder, inner.
		beta.rootView.performClick();
		idle();
		assertEquals(1, rows.getChildCount());
		assertTrue(((FilesLayout) rows.getChildAt(0)).absolutePath.endsWith("/beta/inner"));

		((FilesLayout) rows.getChildAt(0)).checkBox.performClick();
		idle();
		// Ticking a row's checkbox stores its absolute path under
		// pref_download_root_download_folder, rather than opening the folder as a click on the row
		// does.
		assertEquals(new File(root(), "beta/inner").getAbsolutePath(),
				PreferenceManager.getDefaultSharedPreferences(main).getString("pref_download_root_download_folder", null));
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		assertTrue(pick.isFinishing());
	}

	@Test
	public void opensFromTheDialogOfASharedLinkWithoutMainActivity() {
		new File(root(), "alpha").mkdirs();
		// The root preference is set first so that the picker lists alpha as its first row.
		AppRun.prefs().edit().putString("pref_download_root_download_folder", root().getAbsolutePath()).commit();
		Intent share = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "http://example.com/files/song.mp3");
		DownloadFileDialog dialog = Robolectric.buildActivity(DownloadFileDialog.class, share).setup().get();
		dialog.findViewById(R.id.controller_more).performClick();
		dialog.findViewById(R.id.row_pick_folder).performClick();
		FolderPickDialog pick = Robolectric.buildActivity(FolderPickDialog.class, shadowOf(dialog).getNextStartedActivity()).setup().get();
		((FilesLayout) ((LinearLayout) pick.findViewById(R.id.files_scroll_view_layout)).getChildAt(0)).checkBox.performClick();
		assertEquals(new File(root(), "alpha").getAbsolutePath(), AppRun.prefs().getString("pref_download_root_download_folder", null));
	}
}
