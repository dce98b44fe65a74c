package display;

import delegate.ModeDelegate;

/**
 * Second name for ModeDelegate.setMode, called before a screen builds its views.
 */
public final class DisplaySettings {
    private DisplaySettings() {
    }

    public static void setMode(int mode) {
        ModeDelegate.setMode(mode);
    }
}
