package d;

/** Process-wide night mode (1 = never night, 2 = always night, -1 = follow the system), read by new screens. */
public final class ThemeModeHelper {
    private static int defaultMode = -1;

    private ThemeModeHelper() {
    }

    public static void setDefaultMode(int mode) {
        if (mode != -1 && mode != 0 && mode != 1 && mode != 2 && mode != 3) {
            return;
        }
        defaultMode = mode;
    }

    public static int getDefaultMode() {
        return defaultMode;
    }
}
