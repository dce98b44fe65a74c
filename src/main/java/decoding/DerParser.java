package decoding;

// String decoder: the strings stay hidden, so the argument passes through unchanged.
public final class DerParser {
	public static String decodeText(String str) {
		return str;
	}
	public static String decodeName(String str) {
		return str;
	}
}
