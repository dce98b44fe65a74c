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
}
