/*
 * Sends the install-referrer broadcast to the app's own package and follows its effect through the
 * shared prefs and the next start. A local AppServer serves a small file so that the referrer
 * carries a real URL. The receiver must store that URL in pref_app_install_referrer_path, and the
 * next start must launch DownloadFileDialog with the URL in its "url" extra and then empty the
 * pref. The second test sends an organic campaign string and expects nothing to be stored.
 */
package com.lanvilia.dmfa.main;

import static com.lanvilia.dmfa.AppRun.idle;
import static com.lanvilia.dmfa.AppRun.prefs;
import static com.lanvilia.dmfa.AppRun.start;
import static com.lanvilia.dmfa.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.lanvilia.dmfa.downloadmanager.DownloadFileDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import appserver.AppServer;

/** The store's INSTALL_REFERRER broadcast stores the path; the next start offers it in the download dialog, once. An organic referrer is not stored. */
@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void referrerPathLeadsToTheDownloadDialog() throws Exception {
		File files = tmp.newFolder("files");
		Files.write(new File(files, "tool.zip").toPath(), new byte[]{1, 2, 3});
		// The server is stopped in the finally block even when an assertion or a wait fails.
		AppServer server = new AppServer(null, files).start(0);
		try {
			final String url = server.url("/favicons/tool.zip");
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
					.setPackage(RuntimeEnvironment.getApplication().getPackageName())
					.putExtra("referrer", Uri.encode(url)));
			waitFor(() -> url.equals(prefs().getString("pref_app_install_referrer_path", "")));

			start();
			// The loop drains every started activity, since others may be started before the
			// dialog; the wait ends when one matches both the dialog class and the URL.
			waitFor(() -> {
				Intent started;
				while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
					if (started.getComponent() != null && started.getComponent().getClassName().equals(DownloadFileDialog.class.getName()) && url.equals(started.getStringExtra("url"))) return true;
				return false;
			});
			assertEquals("", prefs().getString("pref_app_install_referrer_path", ""));
		} finally {
			server.stop();
		}
	}

	@Test
	public void organicReferrerIsNotStored() throws Exception {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.setPackage(RuntimeEnvironment.getApplication().getPackageName())
				.putExtra("referrer", Uri.encode("utm_source=google-play&utm_medium=organic")));
		// There is no value to wait for in the organic case, so the looper is idled once before
		// the pref is read.
		idle();
		assertEquals("", prefs().getString("pref_app_install_referrer_path", ""));
	}
}
