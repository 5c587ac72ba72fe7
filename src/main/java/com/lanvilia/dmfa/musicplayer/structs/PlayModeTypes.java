/*
 * Lists player state values, used in pairs by AD's playerMode, repeatMode and shuffleMode fields.
 */
package com.lanvilia.dmfa.musicplayer.structs;

public enum PlayModeTypes {
	player_playing, player_paused, shuffle_on, shuffle_off, repeat_on, repeat_off
}
