/*
 * Static, stateless helpers: null checks that throw NullPointerException with a message naming the
 * parameter or expression, a string join, and a null-aware bitmap equality test.
 */
package app.util;

import android.graphics.Bitmap;

/** Null checks and string joins the compiled Kotlin code of app.hira calls (the Kotlin runtime's intrinsics). */
public final class DerParser {

    private DerParser() {
    }

    public static void requireNonNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }

    public static void requireNonNullParam(Object value, String paramName) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + paramName);
        }
    }

    public static void requireNonNullValue(Object value, String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }

    /**
     * A null part is joined as the text null, as Java string concatenation does.
     */
    public static String concat(String first, String second) {
        return first + second;
    }

    public static boolean isSameBitmap(Bitmap first, Bitmap second) {
        // Two nulls count as equal; otherwise Bitmap.equals decides, and a null second gives
        // false.
        return first == null ? second == null : first.equals(second);
    }
}
