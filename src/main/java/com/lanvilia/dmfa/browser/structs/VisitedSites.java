/*
 * Holds the visited-site history that the address-bar suggestions search, and converts it to and
 * from one stored string. setDomain derives domain from url through ApplicationModel.getDomain.
 */
package com.lanvilia.dmfa.browser.structs;

import com.lanvilia.dmfa.main.ApplicationModel;
import com.lanvilia.dmfa.main.structs.ADDefStatic;

import java.util.ArrayList;

/**
 * A visited site, stored as url, domain, title, visit count, last visit time and a sixth field,
 * joined by VSVS; records joined by VSLS (see ADDefStatic.DEFLT_BROWSER_VISITED_SITE_LIST).
 */
public class VisitedSites {
	public String url;
	public String domain;
	public String title;
	public int visitCount;
	public long lastVisitTime;

	public void setDomain() {
		domain = ApplicationModel.getDomain(url);
	}

	public static ArrayList<VisitedSites> MassDeSerialize(String massSerialized) {
		ArrayList<VisitedSites> list = new ArrayList<VisitedSites>();
		if (massSerialized != null && !massSerialized.equals(""))
			for (String rec : massSerialized.split(ADDefStatic.VSLS)) {
				String[] f = rec.split(ADDefStatic.VSVS, -1);
				// Records with fewer than five fields or an empty url are dropped. The sixth field
				// is written but never read.
				if (f.length < 5 || f[0].length() == 0) continue;
				VisitedSites vs = new VisitedSites();
				vs.url = f[0];
				// A null domain is serialized as the text "null", so that text reads back as null.
				vs.domain = f[1].equals("null") ? null : f[1];
				vs.title = f[2];
				// If a number fails to parse, the record is still kept with that field left at 0.
				// For example, a bad count leaves both count and time at 0, since the time is
				// never parsed.
				try {
					vs.visitCount = Integer.parseInt(f[3]);
					vs.lastVisitTime = Long.parseLong(f[4]);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				list.add(vs);
			}
		return list;
	}

	public static String MassSerialize(ArrayList<VisitedSites> list) {
		StringBuilder sb = new StringBuilder();
		for (VisitedSites vs : list) {
			if (sb.length() > 0) sb.append(ADDefStatic.VSLS);
			sb.append(vs.url).append(ADDefStatic.VSVS).append(vs.domain).append(ADDefStatic.VSVS).append(vs.title)
					.append(ADDefStatic.VSVS).append(vs.visitCount).append(ADDefStatic.VSVS).append(vs.lastVisitTime)
					.append(ADDefStatic.VSVS).append("0");
		}
		return sb.toString();
	}
}
