/*
 * Parses the query of an incoming URI into name-value pairs and keeps each one in a map that
 * outlives the call. Recognised names, matched case-insensitively, are also copied into static
 * AuthProtocol values or the ShareManager singleton. A single shared instance comes from
 * getInstance, so values from earlier URIs stay readable through getQueryValue until the same name
 * overwrites them.
 */
package com.eldelor.wizsign.app.uri;

import android.content.Context;
import android.net.Uri;

import com.eldelor.wizsign.app.authProtocol.AuthProtocol;
import com.eldelor.wizsign.app.sharedKey.ShareManager;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

public class URIHandler {
	private static URIHandler _instance;
	
	public static URIHandler getInstance() {
		if (_instance == null) {
			_instance = new URIHandler();
		}
		
		return _instance;
	}
	
	private Map<String, String> queryMap = null;
	private Context context;
	
	public void setQueryValue(String key, String value) {
		// The map is created on first write; getQueryValue returns null for every key before that.
		if (queryMap == null) queryMap = new HashMap<String, String>();
		queryMap.put(key, value);
	}
	
	public String getQueryValue(String key) {
		if (queryMap == null) 
			return null;
		
		return queryMap.get(key);
	}
	
	
	public void handle(Uri uri) {
		String query = uri.getQuery();
		String[] queries = null;
		
		if (query != null)
			queries = query.split("&");
		else
			queries = uri.toString().split("&");
		
		for (int idx = 0; idx < queries.length; idx++) {
			// Skips empty pieces, such as the one between the two '&' in "a=1&&b=2".
			if (queries[idx].equals("") && queries[idx].length() == 0) {
				continue;
			}
			
			AttributeValuePair pair = new AttributeValuePair(queries[idx]);
			setQueryValue(pair.getAttribute(), pair.getValue());
			
			if (pair.getAttribute().equalsIgnoreCase("wa")) {
				// wa must be base-10 digits; otherwise NumberFormatException escapes and the pairs
				// after it are not handled, while earlier ones are already stored.
				AuthProtocol.setWa(new BigInteger(pair.getValue(), 10));
			}
			else if (pair.getAttribute().equalsIgnoreCase("r")) {
				AuthProtocol.setR(pair.getValue());
			}
			else if (pair.getAttribute().equalsIgnoreCase("SessionID")
					|| pair.getAttribute().equalsIgnoreCase("sig_req_id")) {
				ShareManager.getInstance().setSid(pair.getValue());
			}
            else if (pair.getAttribute().equalsIgnoreCase("ReturnURL")) {
				ShareManager.getInstance().setReturnURL(pair.getValue());
			}
			else if (pair.getAttribute().equalsIgnoreCase("dn")) {
				ShareManager.getInstance().setDN(pair.getValue());
			}
			else if (pair.getAttribute().equalsIgnoreCase("auth")) {
				ShareManager.getInstance().setAuth(pair.getValue());
			}
			else if (pair.getAttribute().equalsIgnoreCase("string_to_sign")) {
				ShareManager.getInstance().setTxt(pair.getValue());
			}
			else if (pair.getAttribute().equalsIgnoreCase("security_option")) {
				ShareManager.getInstance().setOption(pair.getValue());
			}
			else if (pair.getAttribute().equalsIgnoreCase("result_url")) {
				ShareManager.getInstance().setResultURL(pair.getValue());
			}
			else if (pair.getAttribute().equalsIgnoreCase("signToString")) {
				ShareManager.getInstance().setTxt(pair.getValue());
			}
			
			else if (pair.getAttribute().equalsIgnoreCase("aliaseString")) {
				
			}
		}
	}
}
