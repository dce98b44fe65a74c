/*
 * Builds comma-separated DN strings from arrays of X.500 RDNs and pulls single attribute values
 * out of them, recognising no types beyond C, O, OU, CN, E and DC. getAltDN and getAltDN2 walk
 * every attribute of every RDN and prepend each label=value pair, so output lists attributes in
 * reverse array order. getAltDN2 also quotes values holding special characters through
 * getDNQuotation. The two lookup methods match a short, case-insensitive code and throw a
 * RuntimeException when nothing matches.
 */
package com.eldelor.util.x500;

import com.eldelor.asn1.x500.AttributeTypeAndValue;
import com.eldelor.asn1.x500.RDN;
import com.eldelor.asn1.x500.style.BCStyle;

public class DN {
	/**
	 * Each pair is prepended with its own leading comma, and the first comma is stripped at the
	 * end. Example: RDNs [C=X, O=Y, CN=Z] build ",C=X", then ",O=Y,C=X", then ",CN=Z,O=Y,C=X",
	 * returning "CN=Z,O=Y,C=X". Attributes inside one multi-valued RDN are also comma-joined and
	 * reversed. Null entries are skipped and any other type throws. An empty array yields an empty
	 * string, because delete(0, 1) on an empty buffer removes nothing.
	 */
	public static String getAltDN(RDN[] rdn) {
		StringBuffer ret = new StringBuffer();
		AttributeTypeAndValue[] at = null;

		for (int i = 0; i < rdn.length; i++) {
			at = rdn[i].getTypesAndValues();
			for (int j = 0; j < at.length; j++) {
				if (at[j] != null) {
					String label;
					if (at[j].getType().equals(BCStyle.C)) {
						label = "C";
					} else if (at[j].getType().equals(BCStyle.O)) {
						label = "O";
					} else if (at[j].getType().equals(BCStyle.OU)) {
						label = "OU";
					} else if (at[j].getType().equals(BCStyle.CN)) {
						label = "CN";
					} else if (at[j].getType().equals(BCStyle.E)) {
						label = "E";
					} else if (at[j].getType().equals(BCStyle.DC)) {
						label = "DC";
					} else {
						throw new RuntimeException("(Acme) com.eldelor.util.x500.DN : getAltDN() : Unsupported Attribute type : type("
						    + at[j].getType() + "), value(" + at[j].getValue().toString()
						    + ")");
					}
					String value = at[j].getValue().toString();
					ret.insert(0, new StringBuilder(label).append("=").append(value)
					    .toString());
					ret.insert(0, ",");
				}

			}
		}
		ret.delete(0, 1);
		return ret.toString();
	}
	
	/**
	 * Same reversed, comma-joined output as getAltDN, but DC is not among the recognised types
	 * here, so a DC attribute throws.
	 */
	public static String getAltDN2(RDN[] rdn) {
		StringBuffer ret = new StringBuffer();
		AttributeTypeAndValue[] at = null;

		for (int i = 0; i < rdn.length; i++) {
			at = rdn[i].getTypesAndValues();
			for (int j = 0; j < at.length; j++) {
				if (at[j] != null) {
					String label;
					if (at[j].getType().equals(BCStyle.C)) {
						label = "C";
					} else if (at[j].getType().equals(BCStyle.O)) {
						label = "O";
					} else if (at[j].getType().equals(BCStyle.OU)) {
						label = "OU";
					} else if (at[j].getType().equals(BCStyle.CN)) {
						label = "CN";
					} else if (at[j].getType().equals(BCStyle.E)) {
						label = "E";
					} else {
						throw new RuntimeException("(Acme) com.eldelor.util.x500.DN : getAltDN() : Unsupported Attribute type : type("+at[j].getType()+"), value("+at[j].getValue().toString()+")");
					}
					String value = at[j].getValue().toString();
					// A value containing any of , < > " ; # + is wrapped in double quotes so the
					// character is not read as a DN separator.
					if(value.indexOf(",") != -1 ||
							value.indexOf("<") != -1 ||
							value.indexOf(">") != -1 ||
							value.indexOf("\"") != -1 ||
							value.indexOf(";") != -1 ||
							value.indexOf("#") != -1 ||
							value.indexOf("+") != -1){
						value = getDNQuotation(value);
					}
					ret.insert(0, new StringBuilder(label).append("=").append(value).toString());
					ret.insert(0, ",");
				}

			}
		}
		ret.delete(0, 1);
		return ret.toString();
	}
	
	/**
	 * Scans RDNs in array order and returns the value of the first attribute matching data, so
	 * "CN" and "cn" both select the common name. A code outside c, o, ou, cn, e, dc never matches
	 * and ends in the same RuntimeException as a missing attribute.
	 */
	public static String getDNElement(RDN[] rdn, String data) {
		boolean isFound = false;
		AttributeTypeAndValue at = null;

		for (int i = 0; i < rdn.length; i++) {
			AttributeTypeAndValue[] tmp = rdn[i].getTypesAndValues();
			for (int j = 0; j < tmp.length; j++) {
				if (tmp[j] != null) {
					if(data.toLowerCase().equals("c") && tmp[j].getType().equals(BCStyle.C)){
						isFound = true;
						at = tmp[j];
					}else if(data.toLowerCase().equals("o") && tmp[j].getType().equals(BCStyle.O)){
						isFound = true;
						at = tmp[j];
					}else if(data.toLowerCase().equals("ou") && tmp[j].getType().equals(BCStyle.OU)){
						isFound = true;
						at = tmp[j];
					}else if(data.toLowerCase().equals("cn") && tmp[j].getType().equals(BCStyle.CN)){
						isFound = true;
						at = tmp[j];
					}else if(data.toLowerCase().equals("e") && tmp[j].getType().equals(BCStyle.E)){
						isFound = true;
						at = tmp[j];
					}else if(data.toLowerCase().equals("dc") && tmp[j].getType().equals(BCStyle.DC)){
						isFound = true;
						at = tmp[j];
					}else {
						continue;
					}
				}
				
				if(isFound){
					break;
				}

			}
			
			if(isFound){
				break;
			}
		}

		if(isFound){
			return at.getValue().toString();
		}else{
			throw new RuntimeException("(Acme) com.eldelor.util.x500.DN : getAltDN() : Unsupported Attribute type :not found code(" + data + ")");
		}
	}
	
	
	/**
	 * The closing quote goes at length+1 because the opening quote has shifted the text by one.
	 * Example: a,b (length 3) gets its second quote at index 4, giving "a,b" in quotes.
	 */
	private static String getDNQuotation(String subStrDN) {
		StringBuffer buf = new StringBuffer();
		buf.append(subStrDN);
		buf.insert(0, "\"");
		buf.insert(subStrDN.length()+1, "\"");
		return buf.toString();
	}
	
	/*
	 * Looks up the requested element in the last RDN only.
	 */
	public static String getOuDNElement(RDN[] rdn, String data) {
		boolean isFound = false;
		AttributeTypeAndValue at = null;

		// Requires a non-empty array; with zero RDNs the index is -1 and the access throws
		// ArrayIndexOutOfBoundsException instead of the not-found exception.
		int i = rdn.length-1;
		AttributeTypeAndValue[] tmp = rdn[i].getTypesAndValues();
		for (int j = 0; j < tmp.length; j++) {
			if (tmp[j] != null) {
				if(data.toLowerCase().equals("c") && tmp[0].getType().equals(BCStyle.C)){
					isFound = true;
					at = tmp[0];
				}else if(data.toLowerCase().equals("o") && tmp[j].getType().equals(BCStyle.O)){
					isFound = true;
					at = tmp[0];
				}else if(data.toLowerCase().equals("ou") && tmp[j].getType().equals(BCStyle.OU)){
					isFound = true;
					at = tmp[0];
				}else if(data.toLowerCase().equals("cn") && tmp[j].getType().equals(BCStyle.CN)){
					isFound = true;
					at = tmp[0];
				}else if(data.toLowerCase().equals("e") && tmp[j].getType().equals(BCStyle.E)){
					isFound = true;
					at = tmp[0];
				}else if(data.toLowerCase().equals("dc") && tmp[j].getType().equals(BCStyle.DC)){
					isFound = true;
					at = tmp[0];
				}else {
					continue;
				}
			}
			
			if(isFound){
				break;
			}

		}

		if(isFound){
			return at.getValue().toString();
		}else{
			throw new RuntimeException("(Acme) com.eldelor.util.x500.DN : getAltDN() : Unsupported Attribute type :not found code(" + data + ")");
		}
	}
}
