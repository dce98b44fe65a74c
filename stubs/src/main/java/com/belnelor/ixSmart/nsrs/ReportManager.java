// Stands in for the keypad vendor's usage report client (ixSmart.nsrs.ReportManager): a plain stand-in
// that keeps the counts in memory and sends nothing.
package com.belnelor.ixSmart.nsrs;

import android.content.Context;

import java.util.EnumMap;
import java.util.Map;

/**
 * Usage counts per service. Nothing leaves the device.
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

    private final Map<SERVICE_TYPE, Integer> runCounts = new EnumMap<>(SERVICE_TYPE.class);

    private ReportManager() {
    }

    public static synchronized ReportManager getInstance(Context context) {
        if (instance == null) {
            instance = new ReportManager();
        }
        return instance;
    }

    public synchronized void increaseRunCount(SERVICE_TYPE type) {
        Integer count = runCounts.get(type);
        runCounts.put(type, count == null ? 1 : count + 1);
    }

    /**
     * The report server is not part of this build: the message is dropped.
     */
    public void send(SERVICE_TYPE type, MESSAGE_TYPE message) {
    }
}
