/*
 * Converts bookmarks to and from one stored string. MassSerialize joins url and title for each
 * record, and MassDeSerialize splits them back, dropping records with an empty url.
 */
package com.lanvilia.dmfa.browser.structs;

import com.lanvilia.dmfa.main.structs.ADDefStatic;

import java.util.ArrayList;

/**
 * A bookmark: url and title joined by BSVS; records joined by BSLS.
 */
public class BookmarkSites {
	public String url;
	public String title;

	public static ArrayList<BookmarkSites> MassDeSerialize(String massSerialized) {
		ArrayList<BookmarkSites> list = new ArrayList<BookmarkSites>();
		if (massSerialized != null && !massSerialized.equals(""))
			for (String rec : massSerialized.split(ADDefStatic.BSLS)) {
				// Limit -1 keeps a trailing empty title, so a bookmark with title "" still reads
				// back with two fields. split treats the separators as regular expressions.
				String[] f = rec.split(ADDefStatic.BSVS, -1);
				if (f[0].length() == 0) continue;
				BookmarkSites bs = new BookmarkSites();
				bs.url = f[0];
				bs.title = f.length > 1 ? f[1] : "";
				list.add(bs);
			}
		return list;
	}

	public static String MassSerialize(ArrayList<BookmarkSites> list) {
		StringBuilder sb = new StringBuilder();
		for (BookmarkSites bs : list) {
			if (sb.length() > 0) sb.append(ADDefStatic.BSLS);
			sb.append(bs.url).append(ADDefStatic.BSVS).append(bs.title);
		}
		return sb.toString();
	}
}
