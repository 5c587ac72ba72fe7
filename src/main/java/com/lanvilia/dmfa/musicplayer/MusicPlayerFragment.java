/*
 * Plays the app's playlist through a single MediaPlayer and shows it as a list of rows under a
 * header of playback controls. The shared state lives in appData: playlist, playListPos,
 * shuffleMode, repeatMode and playerMode. Track changes from the buttons, the menu, remote actions
 * and track completion first move playListPos and then call initPlaylist, which loads that file
 * through playThis and rebuilds the rows. Loading is asynchronous: playThis calls prepareAsync and
 * the prepared listener starts playback. onCreateView must run addMusicHeader before
 * initMusicPlayer, because the header creates the buttons that initMusicPlayer wires up.
 */
package com.lanvilia.dmfa.musicplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.MimeTypeMap;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvilia.dmfa.R;
import com.lanvilia.dmfa.filemanager.structs.FileTypes;
import com.lanvilia.dmfa.main.MainActivity;
import com.lanvilia.dmfa.main.common.MyFragment;
import com.lanvilia.dmfa.main.structs.AD;
import com.lanvilia.dmfa.main.structs.ADDef;
import com.lanvilia.dmfa.main.structs.LauncherModelActions;
import com.lanvilia.dmfa.main.structs.ModelStates;
import com.lanvilia.dmfa.main.structs.ObserverData;
import com.lanvilia.dmfa.main.structs.PublishingNetworks;
import com.lanvilia.dmfa.musicplayer.structs.PlayModeTypes;
import com.lanvilia.dmfa.musicplayer.structs.PlaylistItem;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;
import java.util.Observable;
import java.util.Random;

public class MusicPlayerFragment extends MyFragment {
    /**
     * Set by addMusicHeader from the inflated header, so they stay null until it has run.
     */
    private ImageView prevBtn, nextBtn, repeatBtn, shuffleBtn;
    /**
     * Each overlay is shown while its mode is off and hidden while it is on; playPauseBtn's icon
     * is swapped between play and pause as the state changes.
     */
    ImageView playPauseBtn, repeatBtnOverlay, shuffleBtnOverlay;
    private LinearLayout playerListView;
    /**
     * This same instance is handed to MusicHeader, so resetting or releasing it here also affects
     * the header.
     */
    MediaPlayer musicPlayer = new MediaPlayer();
    View rootView;
    /**
     * True once a file has been loaded into the player; playMusic uses it to choose between a
     * fresh load and a resume, and refreshPlaylist clears it when it resets the player.
     */
    boolean isMusicPlayerActive = false;
    private MusicHeader mHeader;
    /**
     * Set when files are added before the list view exists; initMusicPlayer then starts playback
     * and clears it.
     */
    private boolean playAtStart = false;
    /**
     * Counts the tracks finished in the current run; the completion listener compares it with the
     * playlist size to decide when auto-advance stops. Any manual pick sets it back to zero.
     */
    int playedCount;

    /**
     * Returns the lowercased extension with its leading dot, or "none" when the path is null or
     * has no dot. Example: "/music/Song.MP3?x=1" loses the query and gives ".mp3"; "/a.b/c" gives
     * ".b/c", which is then cut at the slash to ".b".
     */
    private String fileExt(String url) {
		String result = "none";
		if (url != null) {
			// The check is > 0, so a "?" at index 0 is left in place.
			if (url.indexOf("?") > 0)
				url = url.substring(0, url.indexOf("?"));
			if (url.lastIndexOf(".") == -1)
				result = "none";
			else {
				result = url.substring(url.lastIndexOf("."));
				if (result.indexOf("%") > -1)
					result = result.substring(0, result.indexOf("%"));
				if (result.indexOf("/") > -1)
					result = result.substring(0, result.indexOf("/"));
				result = result.toLowerCase(Locale.getDefault());
			}
		}
		return result;
	}

    /**
     * Sorts a path into a FileTypes value, using the top-level part of its MIME type first and a
     * few fixed extensions after that; anything unmatched stays other.
     */
    private FileTypes getMimeTypeCategory(String filePath) {
		FileTypes retval = FileTypes.other;
		MimeTypeMap mime = MimeTypeMap.getSingleton();
		String ext = "none", mimeType = null, category = "none";
		if (filePath != null)
            ext = fileExt(filePath);
		// fileExt never returns null, so this always runs; substring(1) drops the leading dot
		// because MimeTypeMap expects a bare extension.
		if (ext != null)
            mimeType = mime.getMimeTypeFromExtension(ext.substring(1));
		// Keeps only the part before the slash, so "audio/mpeg" becomes "audio".
		if (mimeType != null)
            category = mimeType.substring(0, mimeType.indexOf("/"));
        if (category.equalsIgnoreCase("audio")) {
			retval = FileTypes.music;
		} else if (category.equalsIgnoreCase("video") || (ext != null && ext.equalsIgnoreCase(".ts"))) {
			retval = FileTypes.video;
		} else if (category.equalsIgnoreCase("image")) {
			retval = FileTypes.image;
		} else if (ext != null && ext.equalsIgnoreCase(".apk")) {
			retval = FileTypes.apk;
		} else if (ext != null && ext.equalsIgnoreCase(".zip")) {
			retval = FileTypes.zip;
		}

		return retval;
	}
    
    //Initializing music player and all buttons and controls
    @SuppressLint("NewApi")
    private void initMusicPlayer() {
    	
    	// prepareAsync in playThis returns at once; playback actually begins here, after the file
    	// is ready, and this is also where the mode is marked as playing and the menu redrawn.
    	musicPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
    		@Override
    		public void onPrepared(MediaPlayer musicPlayer) {
	    		musicPlayer.start();
    			// Asks the activity to start the progress updater only if it isn't already
    			// running.
    			if (!appData.playerIsActive)
    				myCallback.sendToActivity(null, "startPlayerProgressBarUpdater");
    			appData.playerMode = PlayModeTypes.player_playing;
    			mActivity.supportInvalidateOptionsMenu();
			}
		});
    	
    	//Moving on to the next item when the current one has finished
		musicPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
	            if (appData.playlist.size() > 0 && musicPlayer != null) {
                    // Saved so that, if auto-advance stops, the finished track stays selected
                    // rather than the one picked for the next step.
                    int finishedPos = appData.playListPos;
                    if (appData.shuffleMode == PlayModeTypes.shuffle_on) {
                        Random random;
                        int randomNumber;
                        // Picks a random index in the range. Example: size 5, current 2, nextInt
                        // gives -17; the sign flip makes 17, 17 % 5 = 2, which equals the current
                        // index, so it is bumped to 3.
                        random = new Random (Calendar.getInstance().getTimeInMillis ());
                        randomNumber = random.nextInt();
                        if (randomNumber < 0) {
                            randomNumber = randomNumber * -1;
                        }
                        randomNumber = randomNumber % appData.playlist.size();

                        if (randomNumber == appData.playListPos) {
                            randomNumber++;
                            randomNumber = randomNumber % appData.playlist.size();
                        }
                        appData.playListPos = randomNumber;
                    } else {
                        appData.playListPos++;
                    }

                    // With repeat on, the last track of a run jumps back to the start. Example: 3
                    // items, playedCount 2: 3 == 2 + 1, so the position goes to 0.
                    if (appData.repeatMode == PlayModeTypes.repeat_on && appData.playlist.size() == playedCount+1) {
                        appData.playListPos = 0;
                    }
                    // The sign flip and modulo keep playListPos within 0..size-1 however it was
                    // moved, so the linear step from the last track wraps to 0.
                    if (appData.playListPos < 0) {
                        appData.playListPos *= -1;
                    }
                    appData.playListPos = appData.playListPos % appData.playlist.size();
                    // Trace with 3 items, repeat and shuffle off, starting at 0: completions give
                    // counts 1 and 2 and play tracks 1 and 2; the third gives count 3, 3 > 3
                    // fails, and the player stops on track 2.
                    playedCount++;
                    // Auto-advance needs tracks left in this run and must not be the pairing of
                    // repeat off with shuffle on. Once the run is used up, only repeat restarts
                    // it, with the count back at zero. Otherwise the player has stopped on the
                    // finished track, which stays the current one.
                    if (appData.playlist.size() > playedCount && (!(appData.repeatMode == PlayModeTypes.repeat_off) || !(appData.shuffleMode == PlayModeTypes.shuffle_on))) {
                        initPlaylist();
                    } else if (appData.repeatMode == PlayModeTypes.repeat_on) {
                        playedCount = 0;
                        initPlaylist();
                    } else {
                        // Undoes the step taken above, so the list highlights the track that just
                        // finished.
                        appData.playListPos = finishedPos;
                        appData.playerMode = PlayModeTypes.player_paused;
                        playPauseBtn.setImageResource(R.drawable.ic_action_play);
                    }
                    mActivity.supportInvalidateOptionsMenu();
                }
			}
        });
            
        // Each button delegates to the same method used by the menu items, so both paths behave
        // the same.
        prevBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                previousMusic();
            }
        });
 
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextMusic();
            }
        });
        
        shuffleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {            	
            	// The overlay hides when the mode turns on and shows when it turns off, matching
            	// the look set up in addMusicHeader.
            	if (appData.shuffleMode.equals(PlayModeTypes.shuffle_off)) {
            		appData.shuffleMode = PlayModeTypes.shuffle_on;
            		shuffleBtnOverlay.setVisibility(View.GONE);
            	}
            	else {
            		appData.shuffleMode = PlayModeTypes.shuffle_off;
            		shuffleBtnOverlay.setVisibility(View.VISIBLE);
            	}
            }
        });
        
        repeatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	if (appData.repeatMode.equals(PlayModeTypes.repeat_off)) {
            		appData.repeatMode = PlayModeTypes.repeat_on;
            		repeatBtnOverlay.setVisibility(View.GONE);
            	}
            	else {
            		appData.repeatMode = PlayModeTypes.repeat_off;
            		repeatBtnOverlay.setVisibility(View.VISIBLE);
            	}
            }
        });
 
        playPauseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Chooses by the stored playerMode rather than by asking the MediaPlayer, so the
                // icon follows the mode field.
                if (appData.playerMode == PlayModeTypes.player_playing) {
                	pauseMusic();
                	playPauseBtn.setImageResource(R.drawable.ic_action_play);
                } else {
                	playMusic();
                	playPauseBtn.setImageResource(R.drawable.ic_action_pause);
                }
            }
        });
        
        // Builds the first set of rows from whatever the playlist holds when the view is created.
        playerListView.removeAllViews();
        if (appData != null && appData.playlist != null && appData.playlist.size() > 0) {
        	for(int i=0; i<appData.playlist.size(); i++) {
        		// inflate appends a fresh row and findViewById returns the first match in the
        		// tree. Every earlier row has had its ids changed to used_item, so each lookup
        		// here reaches only the row just added; skipping any of these setId calls would
        		// make later lookups hit an older row.
        		LinearLayout.inflate(appData.appContext, R.layout.music_playlist_item, playerListView);
        		LinearLayout playItem = ((LinearLayout) playerListView.findViewById(R.id.music_playlist_item_root));
        		playItem.setId(R.id.used_item);
        		// The row's index is stored in its tag so the shared click handler knows which
        		// entry was tapped.
        		playItem.setTag(i);
        		playItem.setOnClickListener(new View.OnClickListener() {
        			@Override
        			public void onClick(View view) {
        				// A tapped row starts a new run from that track; the modulo keeps a stale
        				// tag inside the current size.
        				playedCount = 0;
        				appData.playListPos = (Integer) view.getTag();
    					appData.playListPos = appData.playListPos % appData.playlist.size();
	            		appData.playerMode = PlayModeTypes.player_playing;
	            		initPlaylist();
	            		mActivity.supportInvalidateOptionsMenu();
        			}
				});

				ImageView imgFile = (ImageView) playerListView.findViewById(R.id.music_playlist_item_icon);
				imgFile.setId(R.id.used_item);
				// Icon choice: video, music, or a generic icon for everything else.
				if (getMimeTypeCategory(appData.playlist.get(i).filePath) == FileTypes.video) {
					imgFile.setImageResource(R.drawable.playlist_ico_video);
				} else if (getMimeTypeCategory(appData.playlist.get(i).filePath) == FileTypes.music) {
					imgFile.setImageResource(R.drawable.playlist_ico_music);
				} else {
					imgFile.setImageResource(R.drawable.playlist_ico_other);
				}

                // Errors while reading the name are printed and skipped, so one bad entry doesn't
                // stop the rest of the list from being built.
                try {
					File f = new File(appData.playlist.get(i).filePath);
					TextView txtFileName = (TextView) playerListView.findViewById(R.id.music_playlist_item_name);
					txtFileName.setId(R.id.used_item);
                	txtFileName.setText(f.getName());
                	// Highlights the current track.
                	if (i == appData.playListPos)
                		playItem.setBackgroundResource(R.color.playlist_current_item);
	        	} catch (Exception e) {
					e.printStackTrace();
                }
				if (getMimeTypeCategory(appData.playlist.get(i).filePath) == FileTypes.video && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				}

				ImageButton imgBtnX = (ImageButton) playerListView.findViewById(R.id.music_playlist_item_remove);
				imgBtnX.setId(R.id.used_item);
				// The remove button carries the same index as its row.
				imgBtnX.setTag(i);
				imgBtnX.setOnClickListener(new View.OnClickListener() {
        			@Override
        			public void onClick(View view) {
        				removeFromPlayList((Integer) view.getTag());
        			}
				});
        	}
        }
        // Plays the files that sendToFragment added before this view existed.
        if (playAtStart) {
        	initPlaylist();
        	playAtStart = false;
        }
    }
    
    /**
     * Always loads the current track before redrawing, so the rows reflect any position change
     * made by playThis (for example, when a missing file is dropped).
     */
    @SuppressLint("NewApi")
	final void initPlaylist() {
    	//Initial playing of music and making it visible in list
    	playThis();
    	// Each call discards all rows and rebuilds them from the playlist, so the tags always
    	// match the current indexes.
    	playerListView.removeAllViews();
    	for(int i=0; i<appData.playlist.size(); i++) {
    		//Inflate the item layout into the list
    		LinearLayout.inflate(appData.appContext, R.layout.music_playlist_item, playerListView);
    		//Displaying the selected music with background color highlighted
    		LinearLayout playItem = ((LinearLayout) playerListView.findViewById(R.id.music_playlist_item_root));
    		playItem.setId(R.id.used_item);
    		playItem.setTag(i);
    		//Create a click listener to be able to click on the music
    		playItem.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View view) {
    				playedCount = 0;
    				appData.playListPos = (Integer) view.getTag();
					appData.playListPos = appData.playListPos % appData.playlist.size();
            		appData.playerMode = PlayModeTypes.player_playing;
            		initPlaylist();
            		mActivity.supportInvalidateOptionsMenu();
    			}
			});
			
			ImageView imgFile = (ImageView) playerListView.findViewById(R.id.music_playlist_item_icon);
			imgFile.setId(R.id.used_item);
			if (getMimeTypeCategory(appData.playlist.get(i).filePath) == FileTypes.video) {
				imgFile.setImageResource(R.drawable.playlist_ico_video);
			} else if (getMimeTypeCategory(appData.playlist.get(i).filePath) == FileTypes.music) {
				imgFile.setImageResource(R.drawable.playlist_ico_music);
			} else {
				imgFile.setImageResource(R.drawable.playlist_ico_other);
			}
            
            File f = new File(appData.playlist.get(i).filePath);
            TextView txtFileName = (TextView) playerListView.findViewById(R.id.music_playlist_item_name);
            txtFileName.setId(R.id.used_item);
            txtFileName.setText(f.getName());
            
            if (i == appData.playListPos)
                playItem.setBackgroundResource(R.color.playlist_current_item);
            
            if (getMimeTypeCategory(appData.playlist.get(i).filePath) == FileTypes.video && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            }
            
            //Removing an item from list and set the tag of that item
			ImageButton imgBtnX = (ImageButton) playerListView.findViewById(R.id.music_playlist_item_remove);
			imgBtnX.setId(R.id.used_item);
			imgBtnX.setTag(i);
			imgBtnX.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View view) {
    				// Unlike the other row builders, removing here also resets the run counter.
    				playedCount = 0;
    				removeFromPlayList((Integer) view.getTag());
    			}
			});
    	}
    }
    		
    //Playing next music when clicked
	final void nextMusic() {
		// The steps that follow match the completion listener except that they always play and
		// restart the run; an empty playlist skips the move but is still marked as playing.
		if (appData.playlist.size() > 0 && musicPlayer != null) {
			if (appData.shuffleMode == PlayModeTypes.shuffle_on) {
				Random random;
				int randomNumber;
				random = new Random (Calendar.getInstance().getTimeInMillis ());
				randomNumber = random.nextInt();
				if (randomNumber < 0) {
					randomNumber = randomNumber * -1;
				}
				randomNumber = randomNumber % appData.playlist.size();

				if (randomNumber == appData.playListPos) {
					randomNumber++;
					randomNumber = randomNumber % appData.playlist.size();
				}
				appData.playListPos = randomNumber;
			} else {
				// A linear step past the end is wrapped to 0 by the modulo below.
				appData.playListPos++;
			}

			if (appData.playListPos < 0) {
				appData.playListPos *= -1;
			}
			appData.playListPos = appData.playListPos % appData.playlist.size();
			// Restarts the run so that auto-advance counts from this track.
			playedCount = 0;	//Number of played list counter
			initPlaylist();
		}
		// Set even when nothing was loaded, so the menu shows the playing state either way.
		appData.playerMode = PlayModeTypes.player_playing;
		mActivity.supportInvalidateOptionsMenu();
	}
		
	/**
	 * Pauses the MediaPlayer only when there is something loaded to pause; the mode and menu are
	 * updated in every case.
	 */
	final void pauseMusic() {
		if (appData.playlist.size() > 0 && musicPlayer != null)
			musicPlayer.pause();
		appData.playerMode = PlayModeTypes.player_paused;
		mActivity.supportInvalidateOptionsMenu();
	}
		
	/**
	 * The first play after a reset loads the current track through initPlaylist; later calls
	 * resume the prepared player in place. The progress updater is started before resuming if it
	 * isn't running.
	 */
	final void playMusic() {
		if (appData.playlist.size() > 0 && musicPlayer != null) {
			if (!isMusicPlayerActive) {
				initPlaylist();
				isMusicPlayerActive = true;
			}
			else {
    			if (!appData.playerIsActive)
    				myCallback.sendToActivity(null, "startPlayerProgressBarUpdater");
    			musicPlayer.start();
			}
				
		}
		appData.playerMode = PlayModeTypes.player_playing;
		mActivity.supportInvalidateOptionsMenu();
	}
		
	/**
	 * Loads the track at playListPos. A missing file or any exception during loading removes that
	 * entry, and removeFromPlayList may in turn call back here for the entry that takes its place.
	 * A position past the end stops and pauses the player.
	 */
	private void playThis() {
		try {
			if (appData.playlist.size() > appData.playListPos) {
				File file = new File(appData.playlist.get(appData.playListPos).filePath);
				if(file.exists()) {
					isMusicPlayerActive = true;
	        		playPauseBtn.setImageResource(R.drawable.ic_action_pause);
	        		// MediaPlayer accepts setDataSource only in its idle state, so it is reset
	        		// first each time, even when another track is playing.
	        		if (musicPlayer != null)
	        			musicPlayer.reset();
					musicPlayer.setDataSource(appData.appContext, Uri.fromFile(file));    		        
					musicPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					// Returns at once; the prepared listener starts playback.
					musicPlayer.prepareAsync();
					// Keeps a running total of loaded tracks in the preferences, incremented once
					// for each successful load.
					int musicPlayedCount = appData.appPrefs.getInt("pref_music_played_music_count", ADDef.DEFLT_MUSIC_PLAYED_MUSIC_COUNT);
					musicPlayedCount++;
            		AD.applyPrefs(appData.appPrefs.edit().putInt("pref_music_played_music_count", musicPlayedCount));
					if (!appData.playerIsActive) {
						myCallback.sendToActivity(null, "startPlayerProgressBarUpdater");
					}
					appData.playerMode = PlayModeTypes.player_playing;
					getActionBar().setSubtitle(null);
                    // Hands the file name to the header view for display.
                    mHeader.songName = file.getName();
					mActivity.supportInvalidateOptionsMenu();
				}
				else {
					//The chosen file does not exist, so it is removed from the playlist
					removeFromPlayList(appData.playListPos);
				}
			}
			else {
				// Reached when playListPos is at or past the end. Example: the last entry was
				// removed while it was current, so the position now equals the size.
				if (appData.playlist.size() == 0) {
					getActionBar().setSubtitle(null);
					getActivity().supportInvalidateOptionsMenu();
				}
				musicPlayer.reset();
				appData.playerMode = PlayModeTypes.player_paused;
				mActivity.supportInvalidateOptionsMenu();
			}
		} catch (Exception e) {
			// Drops the entry that failed to load so that the list doesn't keep offering it.
			e.printStackTrace();
			removeFromPlayList(appData.playListPos);
		}
	}
	
	//Playing the previous music when clicked
	final void previousMusic() {
		// Mirrors nextMusic, except that the linear step goes backwards and moves from the first
		// track to the last.
		if (appData.playlist.size() > 0 && musicPlayer != null) {
			if (appData.shuffleMode == PlayModeTypes.shuffle_on) {
				Random random;
				int randomNumber;
				random = new Random (Calendar.getInstance().getTimeInMillis ());
				randomNumber = random.nextInt();
				if (randomNumber < 0) {
					randomNumber = randomNumber * -1;
				}
				randomNumber = randomNumber % appData.playlist.size();

				if (randomNumber == appData.playListPos) {
					randomNumber++;
					randomNumber = randomNumber % appData.playlist.size();
				}
				appData.playListPos = randomNumber;
			} else {
				if (appData.playListPos == 0) {
					appData.playListPos = appData.playlist.size()-1;
				} else {
					appData.playListPos--;
				}
			}
			if (appData.playListPos < 0) {
				appData.playListPos *= -1;
			}
			appData.playListPos = appData.playListPos % appData.playlist.size();

			playedCount = 0;
			initPlaylist();
		}
		appData.playerMode = PlayModeTypes.player_playing;
		mActivity.supportInvalidateOptionsMenu();
	}
		
	/**
	 * Removes one entry and keeps playListPos on the same track when possible. Example: current 3,
	 * remove 1, and current becomes 2. Removing the current entry while playing starts whatever
	 * now sits at that index. An index outside the list removes nothing, but the remaining steps
	 * still run.
	 */
	final void removeFromPlayList(Integer index){
		//Removing the selected music from the playlist
		if (index > -1 && index < appData.playlist.size())
			appData.playlist.remove((int)index);
		// If the list became empty, the else branch below runs, and refreshPlaylist then resets
		// the player.
		if (index == appData.playListPos && appData.playlist.size() > 0) {
			//The removed item was the current one
			if (appData.playerMode == PlayModeTypes.player_playing)
				initPlaylist();
			else
				refreshPlaylist();
    	}
    	else {
			// Entries after the removed one shifted down by one, so the position follows its
			// track.
			if (appData.playListPos > index)
				appData.playListPos--;
    		refreshPlaylist();
        }
		// The header name is refreshed only for positions 1..size-1 while playing; every branch
		// clears the subtitle and redraws the menu.
		if (appData.playListPos > 0 && appData.playListPos < appData.playlist.size()) {
			if (appData.playerMode == PlayModeTypes.player_playing) {
				File file = new File(appData.playlist.get(appData.playListPos).filePath);
				getActionBar().setSubtitle(null);
                mHeader.songName = file.getName();
				getActivity().supportInvalidateOptionsMenu();
			}
			else {
				getActionBar().setSubtitle(null);
    			getActivity().supportInvalidateOptionsMenu();
			}
		}
		else {
			getActionBar().setSubtitle(null);
			getActivity().supportInvalidateOptionsMenu();
		}
	}
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
	
	/**
	 * Rebuilds the menu from scratch each time and styles the action bar and status bar for this
	 * screen.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		//Creating the menu header
		menu.clear();
		// Settings is always added; feedback and remove-ads depend on stored preferences.
		MenuItemCompat.setShowAsAction(menu.add(100, 901, 901, R.string.settings), MenuItem.SHOW_AS_ACTION_NEVER);
        if (appData != null && appData.appPrefs.getString("pref_app_publishing_network", ADDef.DEFLT_APP_PUBLISHING_NETWORK).equals(PublishingNetworks.google))
        	MenuItemCompat.setShowAsAction(menu.add(100, 902, 902, R.string.feedback), MenuItem.SHOW_AS_ACTION_NEVER);
        // Remove-ads needs the publishing network to be google, the stored minimum API level to be
        // anything other than 7, and the purchase flag to be unset.
        if (appData != null && appData.appPrefs.getString("pref_app_publishing_network", ADDef.DEFLT_APP_PUBLISHING_NETWORK).equals(PublishingNetworks.google) && appData.appPrefs.getInt("pref_app_publishing_min_api_level", ADDef.DEFLT_APP_PUBLISHING_MIN_API_LEVEL.intValue()) != 7 && !appData.appPrefs.getBoolean("pref_iap_is_remove_ads_purchased", ADDef.DEFLT_IAP_IS_REMOVE_ADS_PURCHASED))
        	MenuItemCompat.setShowAsAction(menu.add(100, 909, 909, R.string.remove_ads), MenuItem.SHOW_AS_ACTION_NEVER);

        //Defining action bar items
		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowCustomEnabled(false);
		actionBar.setTitle(R.string.music_player_title);
		actionBar.setBackgroundDrawable(new ColorDrawable(appData.appRes.getColor(R.color.ActionBar_BGColor)));
		// Status bar coloring needs API 21; the translucent flag is cleared because it would stop
		// the color from showing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = mActivity.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			// clear FLAG_TRANSLUCENT_STATUS flag:
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// finally change the color
			window.setStatusBarColor(getResources().getColor(R.color.StatusBar_BGColor));
		}

        // Only the empty case does anything: it clears the subtitle.
        if (appData.playlist.size() > 0) {
        } else {
        	getActionBar().setSubtitle(null);
        }

		super.onCreateOptionsMenu(menu, inflater);
	}

	//Initial variables and defining requirements are set here.When this fragment is in main screen.
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_music_player, container, false);

        // Falls back to the shared instance when appData hasn't been set before the view is
        // created.
        if (appData == null) {
            appData = AD.getInstance(getActivity().getBaseContext());
        }

        // The info card stays hidden once it has been dismissed, because of the flag saved below.
        if (appData.appPrefs.getBoolean("pref_music_is_music_info_dismissed", ADDef.DEFLT_MUSIC_IS_MUSIC_INFO_DISMISSED)) {
        	rootView.findViewById(R.id.music_info_card).setVisibility(View.GONE);
        } else {
        	rootView.findViewById(R.id.music_info_card).setVisibility(View.VISIBLE);
        	rootView.findViewById(R.id.music_info_card).findViewById(R.id.infoDismissButton).setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View v) {
        			final View infoCard = rootView.findViewById(R.id.music_info_card);
                	if (ADDef.DEFLT_APP_ANIMATIONS_ENABLED) {
	    				// Slides the card right by its own width over 300 ms, then hides it and
	    				// saves the dismissal once the animation ends; without animations it does
	    				// both at once.
	    				TranslateAnimation anim = new TranslateAnimation(0, infoCard.getWidth(), 0, 0);
	    				anim.setDuration(300);
	    				// Fill-after keeps the card at its end position until the visibility
	    				// change takes effect.
	    				anim.setFillAfter(true);
	    				anim.setFillEnabled(true);
	    				anim.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationEnd(Animation animation) {
								infoCard.setVisibility(View.GONE);
			                	AD.applyPrefs(appData.appPrefs.edit().putBoolean("pref_music_is_music_info_dismissed", true));
							}

							@Override
							public void onAnimationRepeat(Animation animation) { }
							@Override
							public void onAnimationStart(Animation animation) { }
	    				});
	    				infoCard.startAnimation(anim);
                	} else {
						infoCard.setVisibility(View.GONE);
	                	AD.applyPrefs(appData.appPrefs.edit().putBoolean("pref_music_is_music_info_dismissed", true));
                	}
        		}
        	});
        }

		// Both the list view and the header must exist before initMusicPlayer, which wires their
		// buttons and fills the rows.
		playerListView = ((LinearLayout) rootView.findViewById(R.id.music_playlist));
		addMusicHeader();
		// The start-up scan may have reported before this screen listened, so seed from its lists.
		update(null, new ObserverData(ModelStates.musicplayer, LauncherModelActions.musicPlayerFileUpdate));
        // Runs after the seeding call above, so the first rows include any scanned files just
        // added.
        initMusicPlayer();
        setHasOptionsMenu(true); //Making menu header visible
        // Makes the hardware volume keys control the music stream while this screen is shown.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);

        return rootView;
	}
	
	/**
	 * Stops the player if it is playing, then releases it and tells appData the player is no
	 * longer active. Errors are printed and ignored so that super.onDetach still runs.
	 */
	@Override
    public void onDetach() {
        //Stopping and releasing the media player when the fragment is detached
		try {
			if (musicPlayer != null) {
				if(musicPlayer.isPlaying())
					musicPlayer.stop();
				musicPlayer.release();
				appData.playerIsActive = false;
			}
        } catch (Exception e) {
			e.printStackTrace();
		}
		super.onDetach();
    }
	
	/**
	 * Maps menu ids to actions: 501 play, 502 pause, 503 next, 504 previous, 505/506 shuffle
	 * on/off, 507/508 repeat on/off. The method returns true for every id, handled or not.
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		//Defining what will happen when menu item is clicked on the menu header
		if(item.getItemId() == 505) {
			appData.shuffleMode = PlayModeTypes.shuffle_on;
		} else if(item.getItemId() == 506) {
			appData.shuffleMode = PlayModeTypes.shuffle_off;
		} else if(item.getItemId() == 507) {
			appData.repeatMode = PlayModeTypes.repeat_on;
		} else if(item.getItemId() == 508) {
			appData.repeatMode = PlayModeTypes.repeat_off;
		}
		else if(item.getItemId() == 501) {
			playMusic();
		}
		else if(item.getItemId() == 502) {
			pauseMusic();
		}
		else if(item.getItemId() == 503) {
			nextMusic();
		}
		else if(item.getItemId() == 504) {
			previousMusic();
		}
		return true;
	}
	
	@Override
    public void onPause() {
        super.onPause();
    }
	
	/**
	 * While initialized is false, it tells the activity this screen has loaded. In every case, if
	 * the mode says playing, it restarts the progress updater when that isn't running.
	 */
	@Override
    public void onResume() {
    	if (!initialized) {
	        if (myCallback == null)
	            myCallback = (MainActivity) getActivity();
	        if (myCallback != null)
	        	myCallback.sendToActivity(null, "fragmentLoadedMusic");
    	}
        if (musicPlayer != null && appData != null && appData.playerMode == PlayModeTypes.player_playing) {
        	if (myCallback == null)
        		myCallback = (MainActivity) getActivity();
			if (!appData.playerIsActive && myCallback != null)
				myCallback.sendToActivity(null, "startPlayerProgressBarUpdater");
        }
        super.onResume();
    }
	
	//Rebuilds the playlist view, resetting the player when it is not playing
	@SuppressLint("NewApi")
	public void refreshPlaylist() {
		if (musicPlayer != null) {
			// A player that is not playing, or an empty list, is reset here, so the next play
			// loads the file again through initPlaylist.
			if (appData.playerMode != PlayModeTypes.player_playing || appData.playlist.size() == 0) {
				if (musicPlayer != null) {
					musicPlayer.reset();
					appData.playerMode = PlayModeTypes.player_paused;
					isMusicPlayerActive = false;
				}
			}
		}
		playerListView.removeAllViews();
		for(int i=0; i<appData.playlist.size(); i++) {
			LinearLayout.inflate(appData.appContext, R.layout.music_playlist_item, playerListView);
			LinearLayout playItem = ((LinearLayout) playerListView.findViewById(R.id.music_playlist_item_root));
			playItem.setId(R.id.used_item);
			playItem.setTag(i);
			playItem.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View view) {
    				playedCount = 0;
    				appData.playListPos = (Integer) view.getTag();
					appData.playListPos = appData.playListPos % appData.playlist.size();
            		// Here the track is loaded before playerMode is set, the reverse of the other
            		// row handlers.
            		initPlaylist();
            		appData.playerMode = PlayModeTypes.player_playing;
            		mActivity.supportInvalidateOptionsMenu();
    			}
			});

			ImageView imgFile = (ImageView) playerListView.findViewById(R.id.music_playlist_item_icon);
			imgFile.setId(R.id.used_item);
			if (getMimeTypeCategory(appData.playlist.get(i).filePath) == FileTypes.video) {
				imgFile.setImageResource(R.drawable.playlist_ico_video);
			} else if (getMimeTypeCategory(appData.playlist.get(i).filePath) == FileTypes.music) {
				imgFile.setImageResource(R.drawable.playlist_ico_music);
			} else {
				imgFile.setImageResource(R.drawable.playlist_ico_other);
			}

            TextView txtFileName = (TextView) playerListView.findViewById(R.id.music_playlist_item_name);
            txtFileName.setId(R.id.used_item);
            // A null entry is shown with the "file not found" text instead of a name.
            if (appData.playlist.get(i) != null) {
            	File f = new File(appData.playlist.get(i).filePath);
            	txtFileName.setText(f.getName());
            }
            else {
            	txtFileName.setText(appData.appRes.getString(R.string.file_not_found));
            }
            if (i == appData.playListPos)
                playItem.setBackgroundResource(R.color.playlist_current_item);
            if (getMimeTypeCategory(appData.playlist.get(i).filePath) == FileTypes.video && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            }
            ImageButton imgBtnX = (ImageButton) playerListView.findViewById(R.id.music_playlist_item_remove);
            imgBtnX.setId(R.id.used_item);
    		imgBtnX.setTag(i);
    		imgBtnX.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View view) {
    				removeFromPlayList((Integer) view.getTag());
    			}
    		});
		}
		if (appData.playlist.size() > 0) {
		} else {
			getActionBar().setSubtitle(null);
		}
		getActivity().supportInvalidateOptionsMenu();
	}

    /**
     * Handles actions sent by the activity and always returns null. The remote next/previous
     * actions repeat the logic of nextMusic and previousMusic.
     */
    @Override
	public Object sendToFragment(Object o, String action) {
		if (action != null) {
			// Added files are played at once when the rows exist; otherwise playback is deferred
			// through playAtStart until initMusicPlayer runs.
			if (action.equals("addFilesToPlaylist")) {
				if (playerListView != null) {
					initPlaylist();
	        	}
	        	else {
	        		playAtStart = true;
	        	}
			}
			else if (action.equals("musicPlayerRemoteMediaPlay")) {
				playMusic();
			}
			else if (action.equals("musicPlayerRemoteMediaPause")) {
				pauseMusic();
			}
			else if (action.equals("musicPlayerRemoteMediaNext")) {
				// Same selection and wrap as nextMusic, including restarting the run.
				if (appData.playlist.size() > 0 && musicPlayer != null) {
					if (appData.shuffleMode == PlayModeTypes.shuffle_on) {
						Random random;
						int randomNumber;
						random = new Random (Calendar.getInstance().getTimeInMillis ());
						randomNumber = random.nextInt();
						if (randomNumber < 0) {
							randomNumber = randomNumber * -1;
						}
						randomNumber = randomNumber % appData.playlist.size();

						if (randomNumber == appData.playListPos) {
							randomNumber++;
							randomNumber = randomNumber % appData.playlist.size();
						}
						appData.playListPos = randomNumber;
					} else {
						appData.playListPos++;
					}

					if (appData.playListPos < 0) {
						appData.playListPos *= -1;
					}
					appData.playListPos = appData.playListPos % appData.playlist.size();
					playedCount = 0;
					initPlaylist();
				}
				appData.playerMode = PlayModeTypes.player_playing;
				mActivity.supportInvalidateOptionsMenu();
			}
			else if (action.equals("musicPlayerRemoteMediaPrev")) {
				// Same selection and wrap as previousMusic, including the jump from the first
				// track to the last.
				if (appData.playlist.size() > 0 && musicPlayer != null) {
					if (appData.shuffleMode == PlayModeTypes.shuffle_on) {
						Random random;
						int randomNumber;
						random = new Random (Calendar.getInstance().getTimeInMillis ());
						randomNumber = random.nextInt();
						if (randomNumber < 0) {
							randomNumber = randomNumber * -1;
						}
						randomNumber = randomNumber % appData.playlist.size();

						if (randomNumber == appData.playListPos) {
							randomNumber++;
							randomNumber = randomNumber % appData.playlist.size();
						}
						appData.playListPos = randomNumber;
					} else {
						if (appData.playListPos == 0) {
							appData.playListPos = appData.playlist.size()-1;
						} else {
							appData.playListPos--;
						}
					}
					if (appData.playListPos < 0) {
						appData.playListPos *= -1;
					}
					appData.playListPos = appData.playListPos % appData.playlist.size();

					playedCount = 0;
					initPlaylist();
				}
				appData.playerMode = PlayModeTypes.player_playing;
				mActivity.supportInvalidateOptionsMenu();
			}
		}
		return null;
	}

	/**
	 * Reacts to model changes: clears and rebuilds the rows, seeds an empty playlist from scanned
	 * audio files, or refreshes after file manager home-page updates. data must be an
	 * ObserverData, because it is cast without a check.
	 */
	@Override
	public void update(Observable observable, Object data) {
		ObserverData observerData = (ObserverData)data;
		if (observerData.mState == ModelStates.musicplayer) {
			if (observerData.mAction == LauncherModelActions.musicPlayerProgressUpdate) {
			}

            if (observerData.mAction == LauncherModelActions.musicPlayerClearList) {
                refreshPlaylist();
            }

			// Seeding happens only when the playlist is empty, so files the user already has in it
			// are never replaced.
			if (observerData.mAction == LauncherModelActions.musicPlayerFileUpdate && appData.playlist.size() == 0) {
    			PlaylistItem newItem;
    			for (int i = 0; i < appData.audioFiles.size(); i++) {
    				// Skips files of 1 MiB (1,048,576 bytes) or less; the L suffix keeps the
    				// product in long arithmetic.
    				if (appData.audioFiles.get(i).length() > 1024L*1024L) {
	    				newItem = new PlaylistItem();
	    				newItem.filePath = appData.audioFiles.get(i).getAbsolutePath();
	    	    		// Inserting at index 0 reverses the order: scanned [a, b, c] becomes
	    	    		// playlist [c, b, a].
	    	    		appData.playlist.add(0, newItem);
    				}
    	    	}
	    		// Saves the seeded playlist once, after the loop.
	    		appData.writePrefs();
			}
		}
		if (observerData.mState == ModelStates.fileManager && observerData.mAction == LauncherModelActions.fileManagerHomePageDataUpdate) {
            refreshPlaylist();
		}
	}

    /**
     * Builds the control header, binds the buttons used by initMusicPlayer, sets the overlays from
     * the stored modes and places a MusicHeader view behind the controls.
     */
    public void addMusicHeader() {
        LayoutInflater inflater = (LayoutInflater) appData.appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout header = (RelativeLayout) inflater.inflate(R.layout.music_header_layout, null);
        // 270 dp converted to pixels for this screen, then truncated to an int; at density 2.0
        // that gives 540 px.
        header.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 270, appData.appRes.getDisplayMetrics())));

        shuffleBtn = (ImageView) header.findViewById(R.id.music_header_shuffle);
        repeatBtn = (ImageView) header.findViewById(R.id.music_header_repeat);
        shuffleBtnOverlay = (ImageView) header.findViewById(R.id.music_header_shuffle_off);
        repeatBtnOverlay = (ImageView) header.findViewById(R.id.music_header_repeat_off);
        // Overlays start visible, meaning off, and are hidden here for modes already on, so the
        // header matches the saved state.
        if (appData.shuffleMode.equals(PlayModeTypes.shuffle_on)) {
            shuffleBtnOverlay.setVisibility(View.GONE);
        }
        if (appData.repeatMode.equals(PlayModeTypes.repeat_on)) {
            repeatBtnOverlay.setVisibility(View.GONE);
        }
        playPauseBtn = (ImageView) header.findViewById(R.id.music_header_play);
        prevBtn = (ImageView) header.findViewById(R.id.music_header_previous);
        nextBtn = (ImageView) header.findViewById(R.id.music_header_next);

        mHeader = new MusicHeader(appData.appContext);
        mHeader.appData = appData;
        // MusicHeader receives the same player instance that this fragment controls.
        mHeader.musicPlayer = musicPlayer;
        mHeader.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Index 0 draws it first, beneath the header's other children.
        header.addView(mHeader, 0);
        ((LinearLayout) rootView.findViewById(R.id.music_header_container)).addView(header, 0);
    }
}
