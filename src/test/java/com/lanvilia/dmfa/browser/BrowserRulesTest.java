/*
 * Checks pure browser helpers without starting MainActivity. Serialized site lists must read back
 * with the same fields, and server and URL file names must come out as expected. Also checked:
 * which suggestions a typed prefix yields, and that MyWebView refuses certain page loads while
 * still running scripts.
 */
package com.lanvilia.dmfa.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Filter;

import com.lanvilia.dmfa.R;
import com.lanvilia.dmfa.browser.structs.BookmarkSites;
import com.lanvilia.dmfa.browser.structs.SearchEngineSites;
import com.lanvilia.dmfa.browser.structs.VisitedSites;
import com.lanvilia.dmfa.main.structs.ADDef;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * Rules of the browser's own parts: stored lists, file names of caught downloads, suggestions,
 * which addresses a tab refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserRulesTest {

	@Test
	public void listsSurviveTheirStoredForm() {
		// The default visited list holds six entries, the first carrying both url and title.
		ArrayList<VisitedSites> visited = VisitedSites.MassDeSerialize(ADDef.DEFLT_BROWSER_VISITED_SITE_LIST);
		assertEquals(6, visited.size());
		assertEquals("http://www.dailymotion.com/", visited.get(0).url);
		assertEquals("Dailymotion", visited.get(0).title);
		visited.get(1).visitCount = 3;
		visited.get(1).lastVisitTime = 1700000000000L;
		// A serialize then deserialize round trip must keep edited counts and times along with the
		// title.
		ArrayList<VisitedSites> back = VisitedSites.MassDeSerialize(VisitedSites.MassSerialize(visited));
		assertEquals(3, back.get(1).visitCount);
		assertEquals(1700000000000L, back.get(1).lastVisitTime);
		assertEquals("Twitter", back.get(1).title);

		ArrayList<BookmarkSites> marks = new ArrayList<BookmarkSites>();
		BookmarkSites b = new BookmarkSites();
		// The "?" and "&" in this URL check that the stored separators do not clash with query
		// characters.
		b.url = "http://a.example/?q=1&r=2";
		b.title = "A page";
		marks.add(b);
		// The same bookmark is added twice; duplicates are kept and both read back.
		marks.add(b);
		String stored = BookmarkSites.MassSerialize(marks);
		assertTrue(stored.contains(ADDef.BSLS) && stored.contains(ADDef.BSVS));
		assertEquals("A page", BookmarkSites.MassDeSerialize(stored).get(1).title);

		ArrayList<SearchEngineSites> engines = SearchEngineSites.MassDeSerialize(ADDef.DEFLT_BROWSER_SEARCH_SITE_LIST);
		assertEquals("https://www.google.com/search?q=", engines.get(0).url);
		// The default engine list must serialize back to exactly its stored string.
		assertEquals(ADDef.DEFLT_BROWSER_SEARCH_SITE_LIST, SearchEngineSites.MassSerialize(engines));
		assertTrue(VisitedSites.MassDeSerialize("").isEmpty());
	}

	@Test
	public void caughtFileNamesComeFromTheServerThenTheUrl() {
		BrowserFragment browser = new BrowserFragment();
		// With a Content-Disposition header its file name wins, and the space is dropped: "My
		// Film.mkv" becomes "MyFilm.mkv".
		assertEquals("MyFilm.mkv", browser.getFileNameFromUrl("http://x.example/dl?id=3", "video/x-matroska", "attachment; filename=\"My Film.mkv\""));
		assertEquals("clip.mp4", browser.getFileNameFromUrl("http://x.example/media/clip.mp4"));
		// A URL ending in ".bin" yields the name "data.mp4" through the one-argument overload.
		assertEquals("data.mp4", browser.getFileNameFromUrl("http://x.example/data.bin"));
	}

	@Test
	public void suggestionsStartWithTheTypedText() {
		ArrayList<VisitedSites> visited = VisitedSites.MassDeSerialize(ADDef.DEFLT_BROWSER_VISITED_SITE_LIST);
		final SuggestArrAdapter adapter = new SuggestArrAdapter(RuntimeEnvironment.getApplication(), R.layout.actv_dropdown_item, visited);
		adapter.getFilter().filter("face");
		// Filter results are published through the main looper, so it is run before counting.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		// Two items: the typed text itself first, then the one visited URL that starts with it.
		assertEquals(2, adapter.getCount());
		assertEquals("face", adapter.getItem(0));
		assertEquals("https://m.facebook.com/", adapter.getItem(1).toString());
	}

	@Test
	public void tabsRefuseYoutubePagesButRunScripts() {
		MyWebView wv = new MyWebView(RuntimeEnvironment.getApplication());
		wv.loadUrl("http://a.example/");
		wv.loadUrl("https://www.youtube.com/watch?v=1");
		// Loading the refused address leaves the previous page as the last one loaded.
		assertEquals("http://a.example/", shadowOf(wv).getLastLoadedUrl());
		// A script URL that merely mentions the refused host is still run.
		wv.loadUrl("javascript: if (!src.match(\"youtube.com\")) play();");
		assertTrue(shadowOf(wv).getLastLoadedUrl().startsWith("javascript:"));
	}
}
