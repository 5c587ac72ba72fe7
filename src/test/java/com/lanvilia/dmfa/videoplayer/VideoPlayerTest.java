/*
 * Checks the video path end to end, using files made by AppRun.file. The first test scans the
 * files into the Video screen's list and starts the full-screen player from a row. The second
 * drives FullscreenVideoPlayer by firing its ShadowVideoView listeners by hand, to check the seek
 * and the finish at the end. The third sends MainActivity a watch_video intent, which must start
 * that player.
 */
package com.lanvilia.dmfa.videoplayer;

import static com.lanvilia.dmfa.AppRun.file;
import static com.lanvilia.dmfa.AppRun.idle;
import static com.lanvilia.dmfa.AppRun.nav;
import static com.lanvilia.dmfa.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.lanvilia.dmfa.AppRun;
import com.lanvilia.dmfa.R;
import com.lanvilia.dmfa.filemanager.FilesLayout;
import com.lanvilia.dmfa.main.MainActivity;
import com.lanvilia.dmfa.navigation.structs.NavigationDrawerSelectionTypes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

/**
 * The Video screen lists the scanned videos and plays one full screen.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

	@Test
	public void videoScreenListsScannedVideosAndPlaysOne() throws Exception {
		// Three files of 4000 bytes are made, but only the .mp4 and .3gp count as videos; the .mp3
		// must stay out of the list.
		file("movies/clip.mp4", 4000);
		file("movies/other.3gp", 4000);
		file("music/song.mp3", 4000);
		MainActivity activity = AppRun.startOnRoot();
		AppRun.scan(activity);
		nav(activity, NavigationDrawerSelectionTypes.main_video_player);
		VideoPlayerFragment video = AppRun.fragment(activity, VideoPlayerFragment.class);
		final LinearLayout list = (LinearLayout) video.getView().findViewById(R.id.video_list);
		// Rows are added asynchronously, so waitFor polls until exactly two children exist; a
		// third row would mean the .mp3 was listed.
		waitFor(() -> list.getChildCount() == 2);

		FilesLayout row = (FilesLayout) list.getChildAt(0);
		// Clicking the first row must start FullscreenVideoPlayer for a result with request code
		// 10007, passing that row's absolutePath as the videoPath extra.
		row.rootView.performClick();
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(10007, started.requestCode);
		assertEquals(FullscreenVideoPlayer.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(row.absolutePath, started.intent.getStringExtra("videoPath"));
	}

	@Test
	public void fullscreenPlayerPlaysFromSeekAndFinishesAtTheEnd() throws Exception {
		File clip = file("movies/clip.mp4", 4000);
		// The seek extra of 1500 must come back as the view's current position once the video is
		// prepared.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullscreenVideoPlayer.class)
				.putExtra("videoPath", clip.getAbsolutePath()).putExtra("seek", 1500);
		ActivityController<FullscreenVideoPlayer> controller = Robolectric.buildActivity(FullscreenVideoPlayer.class, intent).setup();
		FullscreenVideoPlayer player = controller.get();
		VideoView view = (VideoView) player.findViewById(R.id.fullscreen_video_view);
		ShadowVideoView shadow = shadowOf(view);
		// The view must be given the file URI built from the videoPath extra.
		assertEquals(Uri.fromFile(clip).toString(), shadow.getVideoURIString());

		// Firing the prepared listener with a null player must apply the seek and start playback.
		// The activity stays open until the completion listener fires, and then it finishes.
		shadow.getOnPreparedListener().onPrepared(null);
		assertEquals(1500, view.getCurrentPosition());
		assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
		assertFalse(player.isFinishing());
		shadow.getOnCompletionListener().onCompletion(null);
		assertTrue(player.isFinishing());
	}

	@Test
	public void watchVideoIntentOpensTheFullscreenPlayer() throws Exception {
		File clip = file("movies/clip.mp4", 4000);
		AppRun.startOnRoot();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.setData(Uri.parse("dmfa://watch"))
				.putExtra("type", "watch_video").putExtra("videoPath", clip.getAbsolutePath());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// Idling lets MainActivity's posted work run before the started intent is read. That
		// intent must name FullscreenVideoPlayer and carry the same path.
		idle();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(FullscreenVideoPlayer.class.getName(), started.getComponent().getClassName());
		assertEquals(clip.getAbsolutePath(), started.getStringExtra("videoPath"));
	}
}
