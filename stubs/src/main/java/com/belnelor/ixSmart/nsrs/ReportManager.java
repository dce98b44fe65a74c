// Stands in for the keypad vendor's usage report client (ixSmart.nsrs.ReportManager): a plain stand-in
// that counts nothing and sends nothing.
package com.belnelor.ixSmart.nsrs;

import android.content.Context;

/**
 * Usage counts per service: not kept, as nothing reads them and nothing leaves the device.
 */
public final class ReportManager {
    public enum SERVICE_TYPE {
        KEY_MA
    }

    public enum MESSAGE_TYPE {
        SETUP_CNT_MSG,
        SERVICE_CNT_MSG
    }

    private static ReportManager instance;

    private ReportManager() {
    }

    public static synchronized ReportManager getInstance(Context context) {
        if (instance == null) {
            instance = new ReportManager();
        }
        return instance;
    }

    public void increaseRunCount(SERVICE_TYPE type) {
    }

    /**
     * The report server is not part of this build: the message is dropped.
     */
    public void send(SERVICE_TYPE type, MESSAGE_TYPE message) {
    }
}
