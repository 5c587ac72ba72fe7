/*
 * Exercises DownloadItem directly, without any screen, against a RangeServer that serves a fixed
 * random body, writing into a fresh temporary folder. Each test builds an item with item(), calls
 * startDownload, polls with waitFor until ended() holds, and then compares the written file with
 * BODY and checks the request headers the server recorded. setUp creates a new server and folder
 * for every test and tearDown stops the server, so recorded requests and switches such as
 * ignoreRange or chunkDelayMs do not carry over from one test to the next.
 */
package com.lanvilia.dmfa.downloadmanager;

import static com.lanvilia.dmfa.AppRun.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanvilia.dmfa.downloadmanager.structs.DownloadStatus;
import com.sun.net.httpserver.Headers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Random;

/**
 * The engine: N parts into one file byte for byte with the item's headers, a server that
 * ignores Range, pause and resume (also after a restart of the app), restart, and the error end.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadItemTest {

	/**
	 * The length is odd, so none of the split counts 2, 4 or 8 used below divides it evenly.
	 */
	static final byte[] BODY = new byte[300007];
	static {
		// A fixed seed makes the body identical on every run, so a byte-for-byte comparison with
		// the written file is meaningful.
		new Random(7).nextBytes(BODY);
	}

	RangeServer server;
	File folder;

	@Before
	public void setUp() throws Exception {
		folder = Files.createTempDirectory("dl").toFile();
		server = new RangeServer(BODY);
	}

	@After
	public void tearDown() {
		server.http.stop(0);
	}

	/**
	 * The file name includes the part count (file4.bin for 4 parts), so each round of the
	 * split-count loop writes its own file. Cookie, agent, referer and auth are set so that the
	 * tests can check that every request carries them.
	 */
	DownloadItem item(String path, int parts) {
		DownloadItem d = new DownloadItem(null);
		d.url = server.url(path);
		d.parentFolder = folder.getAbsolutePath();
		d.fileName = "file" + parts + ".bin";
		d.sdCardPath = d.parentFolder + "/" + d.fileName;
		d.cookie = "session=42";
		d.userAgent = "TestAgent/1.0";
		d.referer = "http://referer.example/page";
		d.auth = "user:secret";
		d.partCount = parts;
		return d;
	}

	/**
	 * This is true on success and on error, so waitFor also returns when a download fails instead
	 * of waiting out its limit.
	 */
	static boolean ended(DownloadItem d) {
		return d.isCompleted() || d.getStatus() == DownloadStatus.error;
	}

	@Test
	public void downloadsInOneTwoFourAndEightPartsByteForByteWithTheHeaders() throws Exception {
		for (int parts : new int[] {1, 2, 4, 8}) {
			server.requests.clear();
			DownloadItem d = item("/file.bin", parts);
			d.startDownload();
			waitFor(() -> ended(d));
			assertTrue(d.isCompleted());
			assertArrayEquals(BODY, Files.readAllBytes(new File(d.sdCardPath).toPath()));
			assertEquals(BODY.length, d.fileSize);
			assertEquals(100, d.getProgressPercentage());
			// There is one stored progress value per requested part.
			assertEquals(parts, d.downloadedSizes.length);
			// one request per part, plus the one-byte size probe when split
			assertEquals(parts == 1 ? 1 : parts + 1, server.requests.size());
			for (Headers h : server.requests) {
				assertEquals("session=42", h.getFirst("Cookie"));
				assertEquals("TestAgent/1.0", h.getFirst("User-Agent"));
				assertEquals("http://referer.example/page", h.getFirst("Referer"));
				// The header must be the Basic scheme form built from the item's auth value.
				assertEquals("Basic dXNlcjpzZWNyZXQ=", h.getFirst("Authorization"));
			}
		}
	}

	@Test
	public void aServerIgnoringRangeGivesTheWholeFileInOnePart() throws Exception {
		// The server answers with the whole body whatever Range is asked for, so the engine has to
		// fall back from the four requested parts to a single part.
		server.ignoreRange = true;
		DownloadItem d = item("/file.bin", 4);
		d.startDownload();
		waitFor(() -> ended(d));
		assertTrue(d.isCompleted());
		assertEquals(1, d.downloadedSizes.length);
		assertArrayEquals(BODY, Files.readAllBytes(new File(d.sdCardPath).toPath()));
	}

	@Test
	public void pauseThenResumeAfterAnAppRestartContinuesFromDisk() throws Exception {
		// Slowing the server keeps the download running long enough for it to be serialized
		// mid-way.
		server.chunkDelayMs = 20;
		final DownloadItem d = item("/file.bin", 2);
		d.startDownload();
		waitFor(() -> d.getTotalDownloadSize() > 40000);
		// stored while running (the app is killed), then the running copy stops
		ArrayList<DownloadItem> list = new ArrayList<DownloadItem>();
		list.add(d);
		String stored = DownloadItem.MassSerialize(list);
		d.stopDownload();
		assertTrue(d.isPaused());
		d.stopDownload();
		Thread.sleep(200);

		// The string was stored while the download was running, yet the copy read back from it
		// must report paused.
		DownloadItem back = DownloadItem.MassDeSerialize(stored).get(0);
		assertEquals(DownloadStatus.paused, back.getStatus());
		long kept = back.getTotalDownloadSize();
		assertTrue(kept > 0 && kept < BODY.length);
		server.requests.clear();
		server.chunkDelayMs = 0;
		back.startDownload();
		waitFor(() -> ended(back));
		assertTrue(back.isCompleted());
		assertArrayEquals(BODY, Files.readAllBytes(new File(back.sdCardPath).toPath()));
		// only the missing bytes were asked for again
		long asked = 0;
		for (Headers h : server.requests) {
			// substring(6) drops the "bytes=" prefix. Both ends are inclusive, so "bytes=0-0"
			// counts one byte and "bytes=100-199" counts 100.
			String[] r = h.getFirst("Range").substring(6).split("-");
			asked += Long.parseLong(r[1]) - Long.parseLong(r[0]) + 1;
		}
		// Exact equality also shows that the resume sent no one-byte size probe, because a probe
		// would add 1 to the total.
		assertEquals(BODY.length - kept, asked);
	}

	@Test
	public void restartDownloadsAgainFromByteZero() throws Exception {
		DownloadItem d = item("/file.bin", 2);
		d.startDownload();
		waitFor(() -> ended(d));
		d.stopDownload(); // no-op once finished
		assertTrue(d.isCompleted());
		server.requests.clear();
		d.restartDownload();
		waitFor(() -> ended(d));
		assertTrue(d.isCompleted());
		// The first request after the restart is the size probe at byte zero again, so the
		// existing file was not continued.
		assertEquals("bytes=0-0", server.requests.get(0).getFirst("Range"));
		assertArrayEquals(BODY, Files.readAllBytes(new File(d.sdCardPath).toPath()));
	}

	@Test
	public void notFoundAndUnreachableHostEndInTheErrorState() throws Exception {
		// A length of -1 tells the HTTP server to send no response body.
		server.http.createContext("/missing", ex -> {
			ex.sendResponseHeaders(404, -1);
			ex.close();
		});
		for (int parts : new int[] {1, 4}) {
			DownloadItem d = item("/missing", parts);
			d.startDownload();
			waitFor(() -> ended(d));
			assertEquals(DownloadStatus.error, d.getStatus());
			// The error state also counts as paused.
			assertTrue(d.isPaused());
			assertFalse(d.isCompleted());
		}
		// Binding to port 0 picks a free port. Closing the socket at once leaves nothing listening
		// there, so the connection is refused.
		ServerSocket closed = new ServerSocket(0);
		int port = closed.getLocalPort();
		closed.close();
		DownloadItem d = item("/file.bin", 2);
		d.url = "http://127.0.0.1:" + port + "/file.bin";
		d.startDownload();
		waitFor(() -> ended(d));
		assertEquals(DownloadStatus.error, d.getStatus());
	}
}
