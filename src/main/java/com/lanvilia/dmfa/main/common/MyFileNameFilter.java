package com.lanvilia.dmfa.main.common;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Lists a folder without its hidden entries (names starting with a dot).
 */
public class MyFileNameFilter implements FilenameFilter {
	@Override
	public boolean accept(File dir, String name) {
		return !name.startsWith(".");
	}
}
