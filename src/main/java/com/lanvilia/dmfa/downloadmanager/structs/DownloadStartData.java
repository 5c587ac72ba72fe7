/*
 * Converts offered downloads to and from one stored string. MassSerialize joins each record's
 * Serialize output, and MassDeSerialize splits the records and keeps those whose DeSerialize
 * returns true. An empty list serializes to "", which reads back as an empty list.
 */
package com.lanvilia.dmfa.downloadmanager.structs;

import com.lanvilia.dmfa.filemanager.structs.FileTypes;
import com.lanvilia.dmfa.main.structs.ADDefStatic;

import java.util.ArrayList;

/**
 * A download offered in the right drawer. Stored as text: fields joined by "#dsdv#", records by
 * "#dsdl#". A null text field is stored as "" and read back as null.
 */
public class DownloadStartData {
	public String url;
	public String fileName;
	public FileTypes fileType;
	public String auth;
	public String referer;
	public String cookie;
	public String userAgent;
	public long fileSize;
	public DownloadStartDataType type;

	public static ArrayList<DownloadStartData> MassDeSerialize(String massSerialized){
		ArrayList<DownloadStartData> dsdToReturn = new ArrayList<DownloadStartData>();
		if (massSerialized != null && !massSerialized.equals("")){
			String[] records = massSerialized.split(ADDefStatic.DSDL);
			for (int i=0; i<records.length; i++){
				DownloadStartData dsd = new DownloadStartData();
				if (dsd.DeSerialize(records[i])) dsdToReturn.add(dsd);
			}
		}
		return dsdToReturn;
	}

	public static String MassSerialize(ArrayList<DownloadStartData> dsdToMassSerialize){
		String serializedString = "";
		for (int i=0; i<dsdToMassSerialize.size(); i++){
			if (i > 0) serializedString += ADDefStatic.DSDL;
			serializedString += dsdToMassSerialize.get(i).Serialize();
		}
		return serializedString;
	}

	/**
	 * Only nine well-formed fields are accepted; anything else returns false, and the
	 * list reader skips the record.
	 */
	public boolean DeSerialize(String strToDeSerialize){
		// Limit -1 keeps trailing empty fields, so a record with a null type, which ends in an
		// empty field, still splits into nine.
		String[] s = strToDeSerialize.split(ADDefStatic.DSDV, -1);
		if (s.length != 9) return false;
		// The parses come first. NumberFormatException is an IllegalArgumentException, so one
		// catch rejects both a bad size and an unknown enum name. Fields set before the failure
		// stay on an object that the list reader then discards.
		try {
			fileSize = Long.parseLong(s[7]);
			// An empty name reads as null, matching how Serialize writes a null type.
			fileType = s[2].equals("") ? null : FileTypes.valueOf(s[2]);
			type = s[8].equals("") ? null : DownloadStartDataType.valueOf(s[8]);
		} catch (IllegalArgumentException e) {
			return false;
		}
		url = orNull(s[0]);
		fileName = orNull(s[1]);
		auth = orNull(s[3]);
		referer = orNull(s[4]);
		cookie = orNull(s[5]);
		userAgent = orNull(s[6]);
		return true;
	}

	public String Serialize(){
		return str(url) + ADDefStatic.DSDV + str(fileName) + ADDefStatic.DSDV + (fileType == null ? "" : fileType.name()) + ADDefStatic.DSDV
				+ str(auth) + ADDefStatic.DSDV + str(referer) + ADDefStatic.DSDV + str(cookie) + ADDefStatic.DSDV + str(userAgent)
				+ ADDefStatic.DSDV + fileSize + ADDefStatic.DSDV + (type == null ? "" : type.name());
	}

	static String str(String s){
		return s == null ? "" : s;
	}

	static String orNull(String s){
		return s.equals("") ? null : s;
	}
}
