/*
 * Creates files under AppRun's root before each test. They are three 2 MiB tracks and a 1 KiB
 * tiny.mp3 in music, plus a 2000-byte extra.mp3 in other, and all but tiny.mp3 get a duration
 * through track(). setUp then starts the app, waits until the start-up scan has filled audioFiles,
 * opens the music screen and keeps its fragment and app data. The tests read the playlist rows,
 * the current track and the MediaPlayer state. They advance the main looper by a track length to
 * trigger auto-advance.
 */
package com.lanvilia.dmfa.musicplayer;

import static com.lanvilia.dmfa.AppRun.file;
import static com.lanvilia.dmfa.AppRun.find;
import static com.lanvilia.dmfa.AppRun.idle;
import static com.lanvilia.dmfa.AppRun.nav;
import static com.lanvilia.dmfa.AppRun.track;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvilia.dmfa.AppRun;
import com.lanvilia.dmfa.R;
import com.lanvilia.dmfa.filemanager.FileManagerFragment;
import com.lanvilia.dmfa.main.MainActivity;
import com.lanvilia.dmfa.main.structs.AD;
import com.lanvilia.dmfa.musicplayer.structs.PlayModeTypes;
import com.lanvilia.dmfa.musicplayer.structs.PlaylistItem;
import com.lanvilia.dmfa.navigation.structs.NavigationDrawerSelectionTypes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

/**
 * The playlist seeded by the scan, playing, the controls and auto-advance, from the app's
 * start (Robolectric's MediaPlayer stand-in knows each track's duration).
 */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {

	/**
	 * Milliseconds registered with track() for each playable file; the looper is advanced by this
	 * plus 100 so that a track has ended.
	 */
	static final int DURATION = 3000;
	MainActivity activity;
	MusicPlayerFragment mp;
	AD appData;

	@Before
	public void setUp() throws Exception {
		// Only these three are expected in the seeded playlist, so neither the 1 KiB file nor the
		// file under other joins it.
		for (String name : new String[] {"a_song.mp3", "b_song.mp3", "c_song.mp3"})
			track(file("music/" + name, 2 * 1024 * 1024), DURATION);
		file("music/tiny.mp3", 1024);
		track(file("other/extra.mp3", 2000), DURATION);
		activity = AppRun.startOnRoot();
		// the start-up scan has reported before the first visit to Music
		AppRun.waitFor(() -> !activity.appModel.appData.audioFiles.isEmpty());
		nav(activity, NavigationDrawerSelectionTypes.main_music_player);
		mp = AppRun.fragment(activity, MusicPlayerFragment.class);
		appData = mp.appData;
	}

	/**
	 * The playlist view is a LinearLayout of row groups; rowName reads the TextView at child 1 of
	 * a row.
	 */
	private LinearLayout list() {
		return (LinearLayout) mp.rootView.findViewById(R.id.music_playlist);
	}

	private String rowName(int i) {
		return ((TextView) ((ViewGroup) list().getChildAt(i)).getChildAt(1)).getText().toString();
	}

	private void click(int id) {
		mp.rootView.findViewById(id).performClick();
		idle();
	}

	/**
	 * Name of the file at playListPos, the track the player is currently on.
	 */
	private String current() {
		return new File(appData.playlist.get(appData.playListPos).filePath).getName();
	}

	@Test
	public void scanSeedsPlaylistTapPlaysXRemovesAndItSurvivesRestart() throws Exception {
		assertEquals(3, appData.playlist.size());
		assertEquals(3, list().getChildCount());
		// Row 0 holds c_song, so the rows are expected in reverse order of name: c, b, a.
		assertEquals("c_song.mp3", rowName(0));

		// Tapping row 1, b_song, must make it current, set the mode to playing and start the
		// MediaPlayer.
		list().getChildAt(1).performClick();
		idle();
		assertEquals(1, appData.playListPos);
		assertEquals(PlayModeTypes.player_playing, appData.playerMode);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(mp.musicPlayer).getState());

		// The ImageButton in row 2 removes that track from both the row views and
		// appData.playlist.
		find(list().getChildAt(2), ImageButton.class).performClick();
		idle();
		assertEquals(2, appData.playlist.size());
		assertEquals(2, list().getChildCount());
		// The prefs are written explicitly so that the read below sees the list after the removal.
		appData.writePrefs();

		// restart: the app data is read again from the stored prefs
		Field instance = AD.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		AD restarted = AD.getInstance(RuntimeEnvironment.getApplication());
		assertEquals(2, restarted.playlist.size());
		assertEquals(appData.playlist.get(1).filePath, restarted.playlist.get(1).filePath);
		// Position 1 survives the removal, since only row 2, after it, was dropped.
		assertEquals(1, restarted.playListPos);
	}

	@Test
	public void filesAddedFromFileManagerJoinThePlaylist() throws Exception {
		File extra = new File(AppRun.root(), "other/extra.mp3");
		nav(activity, NavigationDrawerSelectionTypes.main_files);
		FileManagerFragment fm = AppRun.fragment(activity, FileManagerFragment.class);
		// The audio filter lists audio files, so the row for extra.mp3 can be found by its
		// absolute path and its checkbox ticked.
		fm.getView().findViewById(R.id.filesFileManagerAudio).performClick();
		idle();
		LinearLayout rows = (LinearLayout) fm.getView().findViewById(R.id.dfiles);
		for (int i = 0; i < rows.getChildCount(); i++)
			if (((com.lanvilia.dmfa.filemanager.FilesLayout) rows.getChildAt(i)).absolutePath.equals(extra.getAbsolutePath()))
				((com.lanvilia.dmfa.filemanager.FilesLayout) rows.getChildAt(i)).checkBox.performClick();
		idle();
		// Action 418 on the checked file is expected to put it at the top of the playlist, which
		// grows from 3 to 4, and to bring the music screen up.
		fm.onMyFragmentActionItemClicked(AppRun.actionMode(fm), new RoboMenuItem(418));
		idle();
		assertEquals(4, appData.playlist.size());
		assertEquals(extra.getAbsolutePath(), appData.playlist.get(0).filePath);
		assertTrue(mp.isVisible());
	}

	@Test
	public void controlsAutoAdvanceAndPauseFromAnotherScreen() {
		// Play starts on c_song, row 0 of the playlist, and marks the player active.
		click(R.id.music_header_play);
		assertEquals(PlayModeTypes.player_playing, appData.playerMode);
		assertEquals("c_song.mp3", current());
		assertTrue(appData.playerIsActive);

		click(R.id.music_header_play);
		assertEquals(PlayModeTypes.player_paused, appData.playerMode);
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(mp.musicPlayer).getState());
		click(R.id.music_header_play);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(mp.musicPlayer).getState());

		// From row 0, next goes to row 1 (b_song); previous then returns to row 0 and wraps to row
		// 2 (a_song).
		click(R.id.music_header_next);
		assertEquals("b_song.mp3", current());
		click(R.id.music_header_previous);
		click(R.id.music_header_previous);
		assertEquals("a_song.mp3", current());

		// auto-advance at the end of a track (wraps to the first while tracks of the run are left)
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DURATION + 100));
		assertEquals("c_song.mp3", current());
		assertEquals(PlayModeTypes.player_playing, appData.playerMode);

		// Turning shuffle on hides the shuffle-off icon; with repeat on as well, next is expected
		// to move away from c_song.
		click(R.id.music_header_shuffle);
		assertEquals(PlayModeTypes.shuffle_on, appData.shuffleMode);
		assertEquals(View.GONE, mp.rootView.findViewById(R.id.music_header_shuffle_off).getVisibility());
		click(R.id.music_header_repeat);
		assertEquals(PlayModeTypes.repeat_on, appData.repeatMode);
		click(R.id.music_header_next);
		assertFalse("c_song.mp3".equals(current()));

		nav(activity, NavigationDrawerSelectionTypes.main_files);
		// Selecting item 502 in the file manager is expected to pause playback, and 1500 ms later
		// the player is no longer active.
		AppRun.fragment(activity, FileManagerFragment.class).onOptionsItemSelected(new RoboMenuItem(502));
		idle();
		assertEquals(PlayModeTypes.player_paused, appData.playerMode);
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(mp.musicPlayer).getState());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertFalse(appData.playerIsActive);
	}

	@Test
	public void runEndsWithRepeatOffOnItsLastTrack() {
		click(R.id.music_header_play);
		// Play starts at c_song, and each wait covers one track, so c, b and a play in turn; with
		// repeat off, the run stops on a_song.
		for (int i = 0; i < 3; i++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DURATION + 100));
		// three tracks played, the player has stopped on the last one
		assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(mp.musicPlayer).getState());
		assertEquals(PlayModeTypes.player_paused, appData.playerMode);
		assertEquals("a_song.mp3", current());
		// Pressing play after the run has ended starts playback again.
		click(R.id.music_header_play);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(mp.musicPlayer).getState());
		assertEquals(PlayModeTypes.player_playing, appData.playerMode);
	}

	@Test
	public void playlistPrefKeepsPathsWithTheSeparators() {
		// A path with a space and one with a subdirectory are joined with the #pils# separator and
		// split back into the same two items; an empty string gives an empty list.
		ArrayList<PlaylistItem> list = new ArrayList<PlaylistItem>();
		for (String path : new String[] {"/sd/a b.mp3", "/sd/x/y.ogg"}) {
			PlaylistItem item = new PlaylistItem();
			item.filePath = path;
			list.add(item);
		}
		String stored = PlaylistItem.listToString(list);
		assertTrue(stored.contains("#pils#"));
		ArrayList<PlaylistItem> back = PlaylistItem.listFromString(stored);
		assertEquals(2, back.size());
		assertEquals("/sd/x/y.ogg", back.get(1).filePath);
		assertEquals(0, PlaylistItem.listFromString("").size());
	}
}
