/*
 * Runs the unpack on a background thread and reports on the main thread. doInBackground picks a
 * free folder name, then writes each entry under it, creating parent folders as needed. It returns
 * the folder's path on success or null on any failure, and onPostExecute turns that into a Toast.
 */
package com.lanvilia.dmfa.filemanager.tools;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lanvilia.dmfa.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks an archive into a new sibling folder named after it ("a.zip" gives "a/", then "a1/" if
 * that exists). Entries that would land outside that folder ("../x") are skipped. The result is
 * reported with a Toast.
 */
public class ZipUnpacker extends AsyncTask<String, Void, String> {

	/**
	 * The application context, so the task does not hold on to an activity while it runs.
	 */
	private final Context context;

	public ZipUnpacker(Context context) {
		this.context = context.getApplicationContext();
	}

	@Override
	protected String doInBackground(String... paths) {
		// No path gives null, which shows the failure Toast.
		if (paths == null || paths.length == 0) return null;
		File zipFile = new File(paths[0]);
		String base = zipFile.getName();
		// Only the last extension is cut, so "pics.tar.zip" gives "pics.tar"; a leading dot alone
		// is kept, so ".zip" stays ".zip".
		if (base.lastIndexOf('.') > 0) base = base.substring(0, base.lastIndexOf('.'));
		File folder = new File(zipFile.getParent(), base);
		// With "a" and "a1" taken, this tries "a1", then "a2", and stops at the first free name.
		for (int i = 1; folder.exists(); i++) folder = new File(zipFile.getParent(), base + i);
		ZipInputStream zis = null;
		try {
			// The trailing separator makes the check below exact: without it a sibling "a10" would
			// pass for root "a1".
			String root = folder.getCanonicalPath() + File.separator;
			zis = new ZipInputStream(new FileInputStream(zipFile));
			byte[] buffer = new byte[8192];
			folder.mkdirs();
			for (ZipEntry entry; (entry = zis.getNextEntry()) != null; ) {
				File target = new File(folder, entry.getName());
				// For an entry "../x" the canonical path leaves root, so the entry is skipped.
				if (!target.getCanonicalPath().startsWith(root)) continue;
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// Archives may list files without their folder entries first, so the parents are
				// made here.
				target.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(target);
				// read returns -1 at the end of the current entry, which ends this loop.
				for (int n; (n = zis.read(buffer)) > 0; ) out.write(buffer, 0, n);
				out.close();
			}
			zis.close();
			return folder.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (zis != null) zis.close();
			} catch (Exception ignored) {
			}
			// Files already written stay in the folder.
			return null;
		}
	}

	@Override
	protected void onPostExecute(String folderPath) {
		// Runs on the main thread, so the Toast can be shown here.
		if (folderPath != null) {
			Toast.makeText(context, context.getResources().getString(R.string.zip_unpacked_to) + " " + new File(folderPath).getName(), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, R.string.zip_failed, Toast.LENGTH_SHORT).show();
		}
	}
}
