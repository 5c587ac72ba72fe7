/*
 * Runs a local AppServer that serves push.json and records report requests. setUp points the push
 * prefs at that server and starts PushService. push writes one message, waits until the service
 * stores its id, discards earlier started activities, starts MainActivity and waits for the
 * success report. The test then inspects the intent or state that each message type produced.
 * After five types, a further start must add no report, and exactly five notifications must exist.
 */
package com.lanvilia.dmfa.main;

import static com.lanvilia.dmfa.AppRun.prefs;
import static com.lanvilia.dmfa.AppRun.start;
import static com.lanvilia.dmfa.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.lanvilia.dmfa.R;

import com.lanvilia.dmfa.service.PushService;
import com.lanvilia.dmfa.videoplayer.FullscreenVideoPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;

import appserver.AppServer;

/** Each push type goes server -> PushService -> prefs + notification -> MainActivity acts once -> report. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	AppServer server;
	File pushFile;
	ServiceController<PushService> service;

	@Before
	public void setUp() throws Exception {
		pushFile = tmp.newFile("push.json");
		server = new AppServer(pushFile, tmp.newFolder("favicons")).start(0);
		// One page is where the service fetches messages and the other is where reports go; both
		// point at the local server, and a refresh rate of 1 is stored for the service.
		prefs().edit().putString("pref_app_push_service_page", server.url("/php/app.php?cmd=ps"))
				.putString("pref_app_send_push_message_info_page", server.url("/php/app.php?cmd=pmi"))
				.putLong("pref_push_message_refresh_rate", 1L).commit();
		// The service is created and started once per test and keeps running while push writes
		// successive messages to the same file.
		service = Robolectric.buildService(PushService.class).create().startCommand(0, 1);
	}

	@After
	public void tearDown() {
		// The service is destroyed before the server is stopped, while the page it reads is still
		// answering.
		service.destroy();
		server.stop();
	}

	@Test
	public void eachPushTypeIsActedOnOnceAndReported() throws Exception {
		final String video = "http://127.0.0.1:1/clip.mp4";
		MainActivity main = push(1, "watchVideo", video);
		Intent started = nextStarted();
		// A watchVideo message must open FullscreenVideoPlayer with the message URL in the
		// videoPath extra.
		assertEquals(FullscreenVideoPlayer.class.getName(), started.getComponent().getClassName());
		assertEquals(video, started.getStringExtra("videoPath"));

		push(2, "openMarketUrl", "market://details?id=other.app");
		assertEquals("market://details?id=other.app", nextStarted().getDataString());

		// The installNewApp url joins several fields with #pdvs#, and only the part after the
		// separator is expected as the started activity's data.
		push(3, "installNewApp", "other.sku#pdvs#market://details?id=new.app");
		assertEquals("market://details?id=new.app", nextStarted().getDataString());

		final MainActivity browsing = push(4, "openWebPageUrl", "http://127.0.0.1:1/page.html");
		// The page loads in the browser fragment's WebView, which may not exist yet, so the wait
		// checks that the view is there before reading its last URL.
		waitFor(() -> {
			View page = browsing.browserFragment.getView() == null ? null : browsing.browserFragment.getView().findViewById(R.id.browser_webview);
			return page != null && "http://127.0.0.1:1/page.html".equals(shadowOf((WebView) page).getLastLoadedUrl());
		});

		main = push(5, "startDownloadUrl", "http://127.0.0.1:1/file.zip");
		assertEquals("http://127.0.0.1:1/file.zip", main.appModel.appData.dsdCurrentItems.get(main.appModel.appData.dsdCurrentItems.size() - 1).url);

		// a new start without a new message does nothing and reports nothing
		start();
		// No report is expected here, so a fixed pause gives any stray report time to arrive
		// before the count.
		Thread.sleep(300);
		int reports = 0;
		// Only cmd=pmi reports are counted; a total of five means each message was reported once
		// and the extra start sent nothing.
		for (String report : server.reports) if (report.startsWith("cmd=pmi&")) reports++;
		assertEquals(5, reports);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(5, shadowOf(nm).getAllNotifications().size());
	}

	private Intent nextStarted() {
		// Drains the started-activity queue and returns its last entry, or null when nothing was
		// started.
		Intent last = null, intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) last = intent;
		return last;
	}

	/** Serves the message, waits until PushService stored it, starts the app and waits for its report. */
	private MainActivity push(final int id, String type, String url) throws Exception {
		// The JSON is built by string concatenation, so type and url must contain no quotes or
		// backslashes.
		Files.write(pushFile.toPath(), ("{\"id\":" + id + ",\"type\":\"" + type + "\",\"url\":\"" + url + "\",\"text\":\"message " + id + "\"}").getBytes("UTF-8"));
		// Each message has a new id, so this wait ends only once the service has fetched this
		// message.
		waitFor(() -> prefs().getInt("pref_push_message_id", 0) == id);
		// Activities started before this message are discarded, so a later nextStarted returns
		// only what this message caused.
		nextStarted();
		MainActivity main = start();
		waitFor(() -> server.reports.contains("cmd=pmi&id=" + id + "&result=notificationSuccessfull"));
		// A matching last_id records that the activity handled this message.
		assertTrue(prefs().getInt("pref_push_message_last_id", 0) == id);
		return main;
	}
}
