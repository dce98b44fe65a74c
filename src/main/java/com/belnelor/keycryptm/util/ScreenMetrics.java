package com.belnelor.keycryptm.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.security.SecureRandom;

/**
 * 화면 크기, 시스템 바 높이와 키 배치용 난수.
 * <p>
 * Insets are read from the activity window when the context is an attached activity; otherwise
 * the status bar height falls back to the framework dimension and the other insets are 0 (or -1
 * for the side insets, meaning "unknown").
 */
public final class ScreenMetrics {
    private static final SecureRandom RANDOM = new SecureRandom();

    private ScreenMetrics() {
    }

    /**
     * App window size from the display metrics.
     */
    public static Point getSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Point(dm.widthPixels, dm.heightPixels);
    }

    /**
     * Whole screen size, system bars included.
     */
    public static Point getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return getSize(context);
        }
        Point size = new Point();
        wm.getDefaultDisplay().getRealSize(size);
        return size;
    }

    /**
     * A random order of 0..n-1 (every index once).
     */
    public static int[] shuffle(int n) {
        int[] order = new int[n];
        for (int i = 0; i < n; i++) {
            order[i] = i;
        }
        for (int i = n - 1; i > 0; i--) {
            int j = RANDOM.nextInt(i + 1);
            int t = order[i];
            order[i] = order[j];
            order[j] = t;
        }
        return order;
    }

    /**
     * Distinct random column indexes below n; the first entries are used as gap positions.
     */
    public static int[] getKeyIndexes(int n) {
        return shuffle(n);
    }

    public static int[] pickRandomIndices(int n) {
        return shuffle(n);
    }

    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id != 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /**
     * Height of the navigation bar: the bottom inset in portrait, the side insets in landscape.
     */
    public static int getNavigationBarHeight(Context context) {
        WindowInsets insets = getInsets(context);
        if (insets == null) {
            return 0;
        }
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            return insets.getStableInsetBottom();
        }
        return insets.getStableInsetLeft() + insets.getStableInsetRight();
    }

    /**
     * Top safe inset of the display cutout, 0 without one.
     */
    public static int getCutoutHeight(Context context) {
        DisplayCutout cutout = getCutout(context);
        return cutout != null ? cutout.getSafeInsetTop() : 0;
    }

    /**
     * Left plus right safe inset of the display cutout; -1 when the window insets are unknown.
     */
    public static int getSideInset(Context context) {
        WindowInsets insets = getInsets(context);
        if (insets == null) {
            return -1;
        }
        DisplayCutout cutout = insets.getDisplayCutout();
        return cutout != null ? cutout.getSafeInsetLeft() + cutout.getSafeInsetRight() : 0;
    }

    /**
     * Right safe inset of the display cutout; -1 when the window insets are unknown.
     */
    public static int getRightInset(Context context) {
        WindowInsets insets = getInsets(context);
        if (insets == null) {
            return -1;
        }
        DisplayCutout cutout = insets.getDisplayCutout();
        return cutout != null ? cutout.getSafeInsetRight() : 0;
    }

    /**
     * Bottom system window inset (navigation or gesture area), 0 when unknown.
     */
    public static int getBottomInset(Context context) {
        WindowInsets insets = getInsets(context);
        return insets != null ? insets.getSystemWindowInsetBottom() : 0;
    }

    /**
     * Screen y of the activity's content area, by which a touch on the keypad window is moved to
     * reach the same point of that activity; 0 for anything else.
     */
    public static int getTouchOffset(Context context) {
        if (!(context instanceof Activity)) {
            return 0;
        }
        View content = ((Activity) context).findViewById(android.R.id.content);
        if (content == null) {
            return 0;
        }
        int[] location = new int[2];
        content.getLocationOnScreen(location);
        return location[1];
    }

    private static WindowInsets getInsets(Context context) {
        if (!(context instanceof Activity) || ((Activity) context).getWindow() == null) {
            return null;
        }
        return ((Activity) context).getWindow().getDecorView().getRootWindowInsets();
    }

    private static DisplayCutout getCutout(Context context) {
        WindowInsets insets = getInsets(context);
        return insets != null ? insets.getDisplayCutout() : null;
    }
}
