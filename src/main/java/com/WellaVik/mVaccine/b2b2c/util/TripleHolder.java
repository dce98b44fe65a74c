/*
 * Holds three mutable strings with getters and setters, plus a static decode that XORs each
 * character with one of two fixed keys, chosen by its position counted from the end.
 */
package com.WellaVik.mVaccine.b2b2c.util;

public final class TripleHolder {
	private String primary;
	private String secondary;
	private String tertiary;

	public TripleHolder(String primary, String secondary, String tertiary) {
		this.primary = primary;
		this.secondary = secondary;
		this.tertiary = tertiary;
	}
	public String getSecondary() {
		return secondary;
	}
	public void setSecondary(String secondary) {
		this.secondary = secondary;
	}
	public String getTertiary() {
		return tertiary;
	}
	public void setTertiary(String tertiary) {
		this.tertiary = tertiary;
	}
	public String getPrimary() {
		return primary;
	}
	public void setPrimary(String primary) {
		this.primary = primary;
	}

	// Walks from the last character backwards, XOR-ing with 0x1f and 0x34 in turn.
	public static String decode(Object str) {
		// Any non-String argument throws ClassCastException, and null throws NullPointerException.
		// An empty string skips the loop and comes back empty.
		String input = (String) str;
		int length = input.length();
		char[] chars = new char[length];
		int i = length - 1;
		// Positions alternate from the end: for length 3, index 2 uses 0x1f, index 1 uses 0x34 and
		// index 0 uses 0x1f. XOR undoes itself, so running the method twice returns the input.
		while (i >= 0) {
			chars[i] = (char) (input.charAt(i) ^ 0x1f);
			int next = i - 1;
			// Stops here when the string has an odd length, after index 0 has taken the 0x1f key.
			if (next < 0) {
				break;
			}
			chars[next] = (char) (input.charAt(next) ^ 0x34);
			i = next - 1;
		}
		return new String(chars);
	}
}
