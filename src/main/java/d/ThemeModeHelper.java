package d;

import android.app.UiModeManager;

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

    /** The platform UiModeManager night value for the mode. */
    public static int toUiMode(int mode) {
        return mode == 2 ? UiModeManager.MODE_NIGHT_YES : mode == 1 ? UiModeManager.MODE_NIGHT_NO : UiModeManager.MODE_NIGHT_AUTO;
    }
}
