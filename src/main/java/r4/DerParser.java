package r4;

/** The parameter null check the compiled Kotlin code calls (the Kotlin runtime's intrinsic). */
public final class DerParser {

    private DerParser() {
    }

    public static void checkNotNull(Object value, String paramName) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + paramName);
        }
    }
}
