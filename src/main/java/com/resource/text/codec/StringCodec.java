package com.resource.text.codec;

// String decoder: the strings stay hidden, so the argument passes through unchanged.
public final class StringCodec {
	public static String decode(String str) {
		return str;
	}
}
