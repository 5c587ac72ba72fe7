/*
 * Starts MainActivity twice and counts the current download items that carry the preset URL. The
 * first start must give one and set the read flag, and the second must give none.
 */
package com.lanvilia.dmfa.main;

import static com.lanvilia.dmfa.AppRun.prefs;
import static com.lanvilia.dmfa.AppRun.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bundled res/raw/external_prefs downloads are offered on the first start only. */
@RunWith(RobolectricTestRunner.class)
public class ExternalPrefsTest {
	static final String PRESET = "http://download.example/files/sample.zip";

	@Test
	public void presetDownloadsAreOfferedOnce() throws Exception {
		MainActivity main = start();
		assertEquals(1, count(main));
		assertTrue(prefs().getBoolean("pref_download_is_external_prefs_readed", false));

		// The list is cleared before the second start, so a zero count can only mean that the
		// preset was not added again.
		main.appModel.appData.dsdCurrentItems.clear();
		main = start();
		assertEquals(0, count(main));
	}

	private static int count(MainActivity main) {
		int n = 0;
		for (int i = 0; i < main.appModel.appData.dsdCurrentItems.size(); i++)
			if (main.appModel.appData.dsdCurrentItems.get(i).url.equals(PRESET)) n++;
		return n;
	}
}
