/*
 * Checked exception carrying an optional message plus a public map of extra string pairs.
 */
package com.eldelor.wizsign.others;

import java.util.HashMap;

public class WizsignException extends Exception{
	
	public WizsignException() {
		super();
	}
	
	public WizsignException(String message) {
		super(message);
	}

	public HashMap<String, String> hashmap = new HashMap<String, String>();
}
