package com.lanvilia.dmfa.downloadmanager.structs;

/**
 * State of a DownloadItem. Only downloading is a running state; finished is the end state.
 */
public enum DownloadStatus {
	initialized, downloading, paused, finished, error
}
