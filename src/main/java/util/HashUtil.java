package util;

/** Hash of a value combined with a number (for keys made of both). */
public final class HashUtil {

    private HashUtil() {
    }

    public static int hash(Object value, int number) {
        return 31 * (value == null ? 0 : value.hashCode()) + number;
    }
}
