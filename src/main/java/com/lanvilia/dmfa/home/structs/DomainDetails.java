/*
 * Holds a domain key and its ARGB background colour, and converts a map of them to and from one
 * string: fields are joined with "#ddvs#" and records with "#ddls#".
 */
package com.lanvilia.dmfa.home.structs;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DomainDetails {
	public String domain;
	public int bgColorAlpha;
	public int bgColorRed;
	public int bgColorGreen;
	public int bgColorBlue;
	
	/**
	 * Returns an empty map for null or empty input. Each record is stored under its parsed domain,
	 * so a repeated domain keeps the last record, and a non-numeric colour throws
	 * NumberFormatException.
	 */
	public static HashMap MassDeSerialize(String massSerialized){
		HashMap<String,DomainDetails> ddToReturn = new HashMap<String,DomainDetails>();
		
		if (massSerialized != null && !massSerialized.equals("")){
			String[] records = massSerialized.split("#ddls#");
			
			for (int i=0; i<records.length; i++){
				DomainDetails dd = new DomainDetails();
				dd.DeSerialize(records[i]);
				ddToReturn.put(dd.domain, dd);
			}
			
			return ddToReturn;
		}else{
			return ddToReturn;
		}
	}
	
	/**
	 * Records come out in the map's iteration order, which HashMap does not fix, so equal maps can
	 * produce different strings.
	 */
	public static String MassSerialize(HashMap /*String,DomainDetails*/ ddToMassSerialize){
		String serializedString = "";
		Iterator iterator = ddToMassSerialize.entrySet().iterator();
		
		while(iterator.hasNext()){
			DomainDetails dd = (DomainDetails) ((Map.Entry) iterator.next()).getValue();
			
			if (!serializedString.equals("")){
				serializedString += "#ddls#";
			}
			
			serializedString += dd.Serialize();
		}
		
		return serializedString;
	}
	
	/**
	 * Fields are set only when the record splits into exactly five parts; otherwise they keep
	 * their defaults of a null domain and zero colours. For example
	 * "a_b#ddvs#255#ddvs#10#ddvs#20#ddvs#30" gives alpha 255, red 10, green 20 and blue 30.
	 */
	public void DeSerialize(String strToDeSerialize){
		String[] splitrootarray = strToDeSerialize.split("#ddvs#");
		
		if (splitrootarray.length == 5){
			domain = splitrootarray[0];
			bgColorAlpha = Integer.parseInt(splitrootarray[1]);
			bgColorRed = Integer.parseInt(splitrootarray[2]);
			bgColorGreen = Integer.parseInt(splitrootarray[3]);
			bgColorBlue = Integer.parseInt(splitrootarray[4]);
		}
	}
	
	public String Serialize(){
		return domain + "#ddvs#" + bgColorAlpha + "#ddvs#" + bgColorRed + "#ddvs#" + bgColorGreen + "#ddvs#" + bgColorBlue;
	}
	
	@Override
	public String toString() {
		return domain + "#ddvs#" + bgColorAlpha + "#ddvs#" + bgColorRed + "#ddvs#" + bgColorGreen + "#ddvs#" + bgColorBlue;
	}
}
