/*
 * String constants compared against a push message's type field.
 */
package com.lanvilia.dmfa.service.structs;

/** Values of a push message's "type" (pref_push_message_type). */
public class PushMessageTypes {
	/**
	 * PushService ignores a message of this type and does not store it.
	 */
	public static final String none="none";
	public static final String openApp="openApp";
	public static final String watchVideo="watchVideo";
	public static final String openMarketUrl="openMarketUrl";
	public static final String installNewApp="installNewApp";
	public static final String openWebPageUrl="openWebPageUrl";
	public static final String startDownloadUrl="startDownloadUrl";
}
