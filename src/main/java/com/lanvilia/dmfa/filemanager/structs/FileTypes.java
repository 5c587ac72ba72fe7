package com.lanvilia.dmfa.filemanager.structs;

import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * Kind of a file or page. Files are classified in this order everywhere: MIME "audio" is music,
 * "video" or ".ts" is video, "image" is image, then ".apk", then ".zip", else other.
 */
public enum FileTypes {
	webpage, music, video, image, apk, zip, other, folder;

	/**
	 * Type of a file name, in the order above. Folders are not detected here.
	 */
	public static FileTypes fromName(String name) {
		String ext = "";
		if (name != null && name.lastIndexOf(".") != -1)
			ext = name.substring(name.lastIndexOf(".") + 1).toLowerCase(Locale.getDefault());
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		String category = mimeType != null && mimeType.indexOf("/") > 0 ? mimeType.substring(0, mimeType.indexOf("/")) : "none";
		if (category.equalsIgnoreCase("audio"))
			return music;
		else if (category.equalsIgnoreCase("video") || ext.equals("ts"))
			return video;
		else if (category.equalsIgnoreCase("image"))
			return image;
		else if (ext.equals("apk"))
			return apk;
		else if (ext.equals("zip"))
			return zip;
		return other;
	}
}
