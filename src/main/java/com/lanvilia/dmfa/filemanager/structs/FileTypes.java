package com.lanvilia.dmfa.filemanager.structs;

/**
 * Kind of a file or page; MainActivity.getFileTypeFromUrl tells it from a name or url.
 */
public enum FileTypes {
	webpage, music, video, image, apk, zip, other, folder
}
