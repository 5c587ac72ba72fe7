/*
 * Downloads site favicons in the background, one URL after another. Each icon goes through a
 * temporary .part file that is renamed into place, so a failed transfer leaves no broken icon.
 * doInBackground returns true if at least one rename succeeded. onPostExecute then notifies the
 * model's observers once, on the UI thread.
 */
package com.lanvilia.dmfa.main.tasks;

import android.os.AsyncTask;

import com.lanvilia.dmfa.main.ApplicationModel;
import com.lanvilia.dmfa.main.structs.AD;
import com.lanvilia.dmfa.main.structs.ADDef;
import com.lanvilia.dmfa.main.structs.LauncherModelActions;
import com.lanvilia.dmfa.main.structs.ModelStates;
import com.lanvilia.dmfa.main.structs.ObserverData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches each site's favorites icon from the app server's favicons folder
 * (pref_app_favorites_image_folder_path + "m_facebook_com.png") into folderPathImageThumbs, under
 * the name the home tiles look for ("favorites" + hash + "favorites.png"). When one arrived, the
 * model tells the home page (homepage, bookmarkImagesUpdate).
 */
public class FavoritesIconDownloadTask extends AsyncTask<String, Void, Boolean> {

	private AD appData;

	public FavoritesIconDownloadTask(AD appData) {
		this.appData = appData;
	}

	@Override
	protected Boolean doInBackground(String... urls) {
		boolean downloaded = false;
		for (int i = 0; i < urls.length; i++) {
			// The domain's dots become underscores to form the server file name; m.facebook.com
			// gives m_facebook_com.
			String domainSiteName = ApplicationModel.getDomain(urls[i]).replace('.', '_');
			// The local name uses the String hash, which may be negative: a hash of -42 gives
			// "favorites-42favorites.png".
			File iconFile = new File(appData.folderPathImageThumbs, "favorites" + domainSiteName.hashCode() + "favorites" + ".png");
			File partFile = new File(iconFile.getAbsolutePath() + ".part");
			HttpURLConnection connection = null;
			try {
				// The folder path pref must end with a slash, since the file name is appended
				// directly.
				URL iconUrl = new URL(appData.appPrefs.getString("pref_app_favorites_image_folder_path", ADDef.DEFLT_APP_FAVORITES_IMAGE_FOLDER_PATH) + domainSiteName + ".png");
				connection = (HttpURLConnection) iconUrl.openConnection();
				connection.setConnectTimeout(15000);
				connection.setReadTimeout(15000);
				// Any status other than 200 skips this site without an error.
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					// This creates the thumbs folder on first use. mkdirs returns false when the
					// folder already exists, and that result is ignored.
					iconFile.getParentFile().mkdirs();
					InputStream in = connection.getInputStream();
					FileOutputStream out = new FileOutputStream(partFile);
					byte[] buffer = new byte[8192];
					int read;
					while ((read = in.read(buffer)) != -1) {
						out.write(buffer, 0, read);
					}
					out.close();
					in.close();
					// The rename result is ORed into the flag, so earlier successes are kept. A
					// failed rename leaves the .part file behind.
					downloaded = partFile.renameTo(iconFile) || downloaded;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A failure removes the partial file, and the loop goes on with the next URL.
				partFile.delete();
			} finally {
				if (connection != null) {
					// The connection is closed on success and failure alike.
					connection.disconnect();
				}
			}
		}
		return downloaded;
	}

	@Override
	protected void onPostExecute(Boolean downloaded) {
		// Observers hear nothing when no icon arrived.
		if (downloaded) {
			ApplicationModel.getInstance(appData.appContext).sendToObservers(new ObserverData(ModelStates.homepage, LauncherModelActions.bookmarkImagesUpdate));
		}
	}
}
