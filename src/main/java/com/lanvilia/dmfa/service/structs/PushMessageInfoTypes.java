package com.lanvilia.dmfa.service.structs;

/** Results reported to the server about a push message. */
public class PushMessageInfoTypes {
	public static final String notificationSuccessfull="notificationSuccessfull";
}
