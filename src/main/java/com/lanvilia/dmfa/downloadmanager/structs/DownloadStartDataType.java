package com.lanvilia.dmfa.downloadmanager.structs;

/**
 * Where an offered download came from.
 */
public enum DownloadStartDataType {
	browserUrlCatch
}
