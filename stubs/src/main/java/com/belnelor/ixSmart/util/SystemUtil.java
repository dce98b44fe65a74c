// Stands in for the keypad vendor's system helper (ixSmart.util.SystemUtil).
package com.belnelor.ixSmart.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Soft keyboard and network state.
 */
public final class SystemUtil {
    private SystemUtil() {
    }

    /**
     * Closes the system keyboard that the box's window may have opened, so only the secure keypad
     * takes input.
     */
    public static void hideDefaultKeyboard(Activity activity, EditText et) {
        if (activity == null || et == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
        }
    }

    /**
     * True when the active network is connected (needs ACCESS_NETWORK_STATE).
     */
    public static boolean checkNetWorkEnable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
