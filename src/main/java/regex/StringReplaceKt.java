package regex;

/** String.replace with the optional ignoreCase argument (bit 4 of mask set: not given, so false). */
public final class StringReplaceKt {

    private StringReplaceKt() {
    }

    public static String replace$default(String text, String oldValue, String newValue, boolean ignoreCase, int mask) {
        if ((mask & 4) != 0) {
            ignoreCase = false;
        }
        if (!ignoreCase) {
            return text.replace(oldValue, newValue);
        }
        return java.util.regex.Pattern.compile(java.util.regex.Pattern.quote(oldValue),
                java.util.regex.Pattern.CASE_INSENSITIVE | java.util.regex.Pattern.UNICODE_CASE)
                .matcher(text).replaceAll(java.util.regex.Matcher.quoteReplacement(newValue));
    }
}
