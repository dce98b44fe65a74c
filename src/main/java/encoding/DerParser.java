package encoding;

// String decoder: the strings stay hidden, so the argument passes through unchanged.
public final class DerParser {
	public static String decode(String str) {
		return str;
	}
}
