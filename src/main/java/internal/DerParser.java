package internal;

/**
 * Null checks and small helpers the compiled Kotlin and task code call (the Kotlin runtime's intrinsics and the
 * preconditions of the task library, under one obfuscated name).
 */
public final class DerParser {

    private DerParser() {
    }

    public static boolean areEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    public static void checkState(boolean expression, String message) {
        if (!expression) {
            throw new IllegalStateException(message);
        }
    }

    public static <T> T checkNotNull(T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }

    public static void checkNotNullValue(Object value) {
        if (value == null) {
            throw trimStackTrace(new NullPointerException(), DerParser.class.getName());
        }
    }

    public static void checkParameterIsNotNull(Object value, String paramName) {
        if (value == null) {
            throw trimStackTrace(new NullPointerException("Parameter specified as non-null is null: " + paramName),
                    DerParser.class.getName());
        }
    }

    public static void checkExpressionValueIsNotNull(Object value, String expression) {
        if (value == null) {
            throw trimStackTrace(new NullPointerException(expression + " must not be null"), DerParser.class.getName());
        }
    }

    public static String stringPlus(String self, Object other) {
        return self + other;
    }

    /** Drops the stack frames of the helper class itself, so the throwable points at its caller. */
    public static <T extends Throwable> T trimStackTrace(T throwable, String className) {
        StackTraceElement[] trace = throwable.getStackTrace();
        int last = -1;
        for (int i = 0; i < trace.length; i++) {
            if (className.equals(trace[i].getClassName())) {
                last = i;
            }
        }
        throwable.setStackTrace(java.util.Arrays.copyOfRange(trace, last + 1, trace.length));
        return throwable;
    }
}
