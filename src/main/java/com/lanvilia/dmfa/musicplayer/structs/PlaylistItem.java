package com.lanvilia.dmfa.musicplayer.structs;

import com.lanvilia.dmfa.main.structs.ADDefStatic;

import java.util.ArrayList;

/**
 * One playlist entry. The playlist is stored in one pref: items joined by PILS, the fields of an
 * item by PDVS.
 */
public class PlaylistItem {

	public String filePath;

	public static String listToString(ArrayList<PlaylistItem> list) {
		StringBuilder sb = new StringBuilder();
		if (list != null)
			for (PlaylistItem item : list) {
				if (item == null || item.filePath == null)
					continue;
				if (sb.length() > 0)
					sb.append(ADDefStatic.PILS);
				sb.append(item.filePath).append(ADDefStatic.PDVS);
			}
		return sb.toString();
	}

	public static ArrayList<PlaylistItem> listFromString(String str) {
		ArrayList<PlaylistItem> list = new ArrayList<PlaylistItem>();
		if (str != null && str.length() > 0)
			for (String rec : str.split(ADDefStatic.PILS)) {
				String[] fields = rec.split(ADDefStatic.PDVS);
				if (fields.length > 0 && fields[0].length() > 0) {
					PlaylistItem item = new PlaylistItem();
					item.filePath = fields[0];
					list.add(item);
				}
			}
		return list;
	}
}
