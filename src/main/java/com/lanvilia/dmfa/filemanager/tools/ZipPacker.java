package com.lanvilia.dmfa.filemanager.tools;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lanvilia.dmfa.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs the given absolute paths into one new archive in rootPath, named after the first entry
 * ("song.mp3" gives "song.zip", then "song1.zip" if that exists). Entry names are relative to
 * rootPath, so a packed folder keeps its "folder/..." structure. A folder in the list becomes a
 * directory entry and is not walked again: callers list every file below it themselves. The result
 * is reported with a Toast.
 */
public class ZipPacker extends AsyncTask<String, Void, String> {

	private final Context context;
	private final String rootPath;

	public ZipPacker(Context context, String rootPath) {
		this.context = context.getApplicationContext();
		this.rootPath = rootPath;
	}

	@Override
	protected String doInBackground(String... paths) {
		if (paths == null || paths.length == 0) return null;
		String base = new File(paths[0]).getName();
		if (base.lastIndexOf('.') > 0) base = base.substring(0, base.lastIndexOf('.'));
		File zipFile = new File(rootPath, base + ".zip");
		for (int i = 1; zipFile.exists(); i++) zipFile = new File(rootPath, base + i + ".zip");
		ZipOutputStream zos = null;
		try {
			zos = new ZipOutputStream(new FileOutputStream(zipFile));
			byte[] buffer = new byte[8192];
			for (int i = 0; i < paths.length; i++) {
				File file = new File(paths[i]);
				if (!file.exists() || file.equals(zipFile)) continue;
				String name = file.getAbsolutePath().startsWith(rootPath + "/") ? file.getAbsolutePath().substring(rootPath.length() + 1) : file.getName();
				if (file.isDirectory()) {
					zos.putNextEntry(new ZipEntry(name + "/"));
					zos.closeEntry();
					continue;
				}
				zos.putNextEntry(new ZipEntry(name));
				InputStream in = new FileInputStream(file);
				for (int n; (n = in.read(buffer)) > 0; ) zos.write(buffer, 0, n);
				in.close();
				zos.closeEntry();
			}
			zos.close();
			return zipFile.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (zos != null) zos.close();
			} catch (Exception ignored) {
			}
			zipFile.delete();
			return null;
		}
	}

	@Override
	protected void onPostExecute(String zipPath) {
		if (zipPath != null) {
			Toast.makeText(context, context.getResources().getString(R.string.zip_packed_to) + " " + new File(zipPath).getName(), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, R.string.zip_failed, Toast.LENGTH_SHORT).show();
		}
	}
}
