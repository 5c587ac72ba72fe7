package com.lanvilia.dmfa.main.structs;

/**
 * Values of pref_app_publishing_network (the store the build is published on).
 */
public class PublishingNetworks {
	public static final String google = "google";
}
