package com.WellaVik.mVaccine.b2b2c;

// String decoder of the scan screens: the strings stay hidden, so the argument passes through unchanged.
public final class LiteralStrings {
	public static String decode(String str) {
		return str;
	}
}
