package n;

/** The app's foreground state as HiraMobileApp counts it: 1 none started, 2 one screen, 3 more than one. */
public final class AppStateTracker {
    private static volatile int state = 1;

    private AppStateTracker() {
    }

    public static void update(int newState) {
        state = newState;
    }

    public static int current() {
        return state;
    }
}
