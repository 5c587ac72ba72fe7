package com.lanvilia.dmfa.browser.structs;

import com.lanvilia.dmfa.main.structs.ADDefStatic;

import java.util.ArrayList;

/**
 * A search engine: the typed words are appended to url. Stored as url and name joined by SSVS;
 * records joined by SSLS (see ADDef.DEFLT_BROWSER_SEARCH_SITE_LIST).
 */
public class SearchEngineSites {
	public String url;
	public String name;

	public SearchEngineSites(String url) {
		this.url = url;
	}

	public static ArrayList<SearchEngineSites> MassDeSerialize(String massSerialized) {
		ArrayList<SearchEngineSites> list = new ArrayList<SearchEngineSites>();
		if (massSerialized != null && !massSerialized.equals(""))
			for (String rec : massSerialized.split(ADDefStatic.SSLS)) {
				String[] f = rec.split(ADDefStatic.SSVS, -1);
				if (f[0].length() == 0) continue;
				SearchEngineSites ss = new SearchEngineSites(f[0]);
				ss.name = f.length > 1 ? f[1] : "";
				list.add(ss);
			}
		return list;
	}

	public static String MassSerialize(ArrayList<SearchEngineSites> list) {
		StringBuilder sb = new StringBuilder();
		for (SearchEngineSites ss : list) {
			if (sb.length() > 0) sb.append(ADDefStatic.SSLS);
			sb.append(ss.url).append(ADDefStatic.SSVS).append(ss.name == null ? "" : ss.name);
		}
		return sb.toString();
	}
}
