package text;

/** String-building shortcuts the compiled code calls (string templates and concatenations). */
public final class StringBuilderHelper {

    private StringBuilderHelper() {
    }

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder().append(start);
    }

    public static StringBuilder insert(int offset, String start) {
        return new StringBuilder().insert(offset, start);
    }

    public static StringBuilder insertAt(int offset, String start) {
        return new StringBuilder().insert(offset, start);
    }

    public static StringBuilder wrap(int offset, String start) {
        return new StringBuilder().insert(offset, start);
    }

    public static StringBuilder builder(int offset, String start) {
        return new StringBuilder().insert(offset, start);
    }

    /** Appends the parts to the builder in order and returns its text. */
    public static String concat(StringBuilder builder, String... parts) {
        for (String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }
}
