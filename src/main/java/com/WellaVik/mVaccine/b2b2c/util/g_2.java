package com.WellaVik.mVaccine.b2b2c.util;

// String decoder: the strings stay hidden, so the argument passes through unchanged.
public final class g_2 {
	public static String anyValidIdentifierName(Object str) {
		return (String) str;
	}
}
