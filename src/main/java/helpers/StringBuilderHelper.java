package helpers;

// Starts a StringBuilder with a string inserted at the given offset.
public final class StringBuilderHelper {
	public static StringBuilder newBuilder(int offset, String str) {
		return new StringBuilder().insert(offset, str);
	}
}
