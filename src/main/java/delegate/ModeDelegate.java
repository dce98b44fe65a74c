package delegate;

/**
 * Keeps the day/night mode the screens ask for before they build their views (1 = always light).
 * The framework theme of this build is light, so the value is only recorded.
 */
public final class ModeDelegate {
    public static int mode = -1;

    private ModeDelegate() {
    }

    public static void setMode(int newMode) {
        mode = newMode;
    }
}
