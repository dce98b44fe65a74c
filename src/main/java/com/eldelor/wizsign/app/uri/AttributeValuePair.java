package com.eldelor.wizsign.app.uri;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * One "attribute=value" query field. The value is everything after the first '=' (URL-decoded as
 * UTF-8); a field without '=' has an empty value.
 */
public class AttributeValuePair {
	private final String attribute;
	private final String value;

	public AttributeValuePair(String pair) {
		int eq = pair.indexOf('=');
		if (eq < 0) {
			attribute = pair;
			value = "";
		} else {
			attribute = pair.substring(0, eq);
			value = decode(pair.substring(eq + 1));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return s;
		}
	}

	public String getAttribute() {
		return attribute;
	}

	public String getValue() {
		return value;
	}
}
