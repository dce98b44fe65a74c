/*
 * Lazily creates one process-wide instance bound to the private "smartmedic" preferences file, and
 * reads and writes string values in it.
 */
package com.solrelia.smartmedic.core;

import android.content.Context;
import android.content.SharedPreferences;

// Key/value settings of the engine kept in the app's shared preferences.
public final class ShareProperty {
    private static ShareProperty instance;
    private final SharedPreferences prefs;

    private ShareProperty(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("smartmedic", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so concurrent first calls build one instance; the context passed on later calls
     * is ignored.
     */
    public static synchronized ShareProperty getInstance(Context context) {
        if (instance == null) {
            instance = new ShareProperty(context);
        }
        return instance;
    }

    public String get(String key) {
        // Returns null for a key that was never put.
        return prefs.getString(key, null);
    }

    public void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
