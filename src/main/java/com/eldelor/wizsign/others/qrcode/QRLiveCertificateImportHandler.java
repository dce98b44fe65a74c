/*
 * Rebuilds a payload that is spread over several QR scans. Each scan goes through processImport,
 * which reads the part count, the part index and the data for the named operation. It stores the
 * data by index in a sorted map held by one shared instance. Until as many parts as the count are
 * stored, it returns null and may show a progress toast. Then it joins the parts in index order
 * into Data.b64data and resets itself.
 */
package com.eldelor.wizsign.others.qrcode;

import android.content.Context;
import android.widget.Toast;

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

public class QRLiveCertificateImportHandler {
	public static class Data {
	   public byte [] cert;
	   public byte [] pri;
	   public byte [] certdata;
	   public String  oper;
	   public String  sid;
	   public String  url;
	   public String  b64data;
	} 
	
	public int total = 0;
	public int toasted = 0;
	public TreeMap<Integer,String> map = new TreeMap<Integer, String>();
	public Date initialized = new Date();
	/**
	 * Created on the first getInstance call and kept for the process, so parts from successive
	 * scans accumulate here.
	 */
	public static QRLiveCertificateImportHandler _instance;
	
	
	public static QRLiveCertificateImportHandler getInstance(){
		if(_instance == null){
			_instance = new QRLiveCertificateImportHandler();
		}
		return _instance;
	}
	
	public void clear(){
		total = 0;
		map.clear();
		toasted = 0;
	}
	
	//
	//  Returns Imported Data if done. null otherwise 
	//
	public Data processImport(String oper, Context ctx, String required_oper){
		int index = 0;
		int current = 0;
		int count = 0;
		String res = null;
		
		String prep = ":" + required_oper + ":";
		
		// if the required operation is not found, return
		index = oper.toUpperCase().indexOf(prep);
		// oper is upper-cased but prep is not, so required_oper must already be upper case to
		// match; index 0 is also rejected, so the tag must follow an earlier field.
		if(index <= 0) {
			return null;
		}
		
		String [] p = oper.substring(index + prep.length()).split(":");
		// find out which is the current message (1 of n)
		try {
			if (required_oper.equalsIgnoreCase("CERTMOVEREPEAT2")){
				if (p.length <= 13) {
					return null;
				}
				// Fields sit at fixed positions after the tag: for CMR, a tail "a:3:b:2:c:XYZ"
				// gives count 3, current 2 and data XYZ.
				count = Integer.parseInt(p[1]); current = Integer.parseInt(p[5]); res = p[13];
				if (!isValidPart(count, current)) {
					return null;
				}
				// A repeated scan of the same index overwrites its part and does not raise
				// map.size().
				map.put(current, res);
			} else if (required_oper.equalsIgnoreCase("CMR")){
				if (p.length <= 5) {
					return null;
				}
				count = Integer.parseInt(p[1]); current = Integer.parseInt(p[3]); res = p[5];
				if (!isValidPart(count, current)) {
					return null;
				}
				map.put(current, res);
			}
		} catch (NumberFormatException e) {
			return null;
		}
		
		// A count that differs from the previous total starts a new set holding only this part.
		if (res != null && total != count) {
			clear();
			map.put(current, res);
		}
		total = count;
		
		// if all messages are not yet consumed return
		if(total > map.size()){
			// With total 3 and one part stored, this shows "Import 1 of 3" and waits; toasted <
			// map.size() caps toasts at one per stored part.
			if(ctx != null && toasted < map.size() ){
				Toast.makeText(ctx, String.format("Import %d of %d !", current, total), Toast.LENGTH_SHORT).show();
				toasted++;
			}
			return null;
		}
		
		// now with a complete set of messages, continue
		StringBuilder sb = new StringBuilder();
		for(Map.Entry<Integer, String> pair : map.entrySet()){
			sb.append(pair.getValue());
		}
		
		try {
			Data d = new Data();
			d.b64data = sb.toString();
			d.oper = required_oper;				
			// clear resets total, map and toasted.
			clear();
		 
		    return d;
		} catch (Exception e) {
			return null;
		}			
	}

	/**
	 * Index may run from 0 to count inclusive, so count 3 accepts four indices, while any three
	 * stored parts already complete the set.
	 */
	private static boolean isValidPart(int count, int current) {
		return count > 0 && current >= 0 && current <= count;
	}
}
