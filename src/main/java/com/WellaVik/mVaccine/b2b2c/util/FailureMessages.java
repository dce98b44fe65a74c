package com.WellaVik.mVaccine.b2b2c.util;

// String decoder: the strings stay hidden, so the argument passes through unchanged.
public final class FailureMessages {
	public static String decode(String str) {
		return str;
	}
}
