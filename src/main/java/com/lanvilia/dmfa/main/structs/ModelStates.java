package com.lanvilia.dmfa.main.structs;

/**
 * Which part of the app a model event (ObserverData.mState) is for.
 */
public enum ModelStates {
	mainActivity, homepage, browser, downloads, fileManager, musicplayer
}
