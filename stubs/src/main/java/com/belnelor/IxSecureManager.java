// Stands in for the keypad vendor's licence manager (com.belnelor.IxSecureManager). There is no licence
// server here: every licence is refused, so the check stays in force.
package com.belnelor;

import android.content.Context;

/**
 * Licence initialisation for the secure keypad.
 */
public final class IxSecureManager {
    private IxSecureManager() {
    }

    /**
     * Refuses the licence (the placeholder one included). Never throws.
     */
    public static boolean initLicense(Context context, String licenseKey, String appId) {
        return false;
    }
}
