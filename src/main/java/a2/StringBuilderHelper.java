package a2;

/**
 * Small builders shared by the toolkit's key classes.
 */
public final class StringBuilderHelper {

	private StringBuilderHelper() {
	}

	/** Appends both parts to the builder and returns its text. */
	public static String concat(StringBuilder sb, String first, String second) {
		return sb.append(first).append(second).toString();
	}
}
