/*
 * Lists the events the model reports to observers, grouped by startup, downloads, thumbnails, file
 * manager and music player.
 */
package com.lanvilia.dmfa.main.structs;

/**
 * What happened in a model event (ObserverData.mAction).
 */
public enum LauncherModelActions {
	mainActivityDatasLoaded, startNewDownloadWithFileNameReader,
	downloadStarted, downloadUpdate, downloadFinished,
	webThumbImageUpdate, bookmarkImagesUpdate,
	fileThumbImageUpdate, fileManagerHomePageDataUpdate,
	musicPlayerProgressUpdate, musicPlayerClearList, musicPlayerFileUpdate
}
