package com.solrelia.smartmedic;

import android.util.Log;

// Debug log of the engine; a missing tag falls back to the engine's own.
public final class VLog {
    public static void log(String tag, String msg) {
        Log.d(tag == null ? "SmartMedic" : tag, msg == null ? "null" : msg);
    }
}
